/*
 * Runs the AR support check while the app opens. startCheck marks the check pending and tries it
 * at once. resumeCheck reads the camera feature and whether the ARCore package is installed, then
 * reports support to analytics. finishCheck stores the combined result and lets the opening
 * manager continue. When no activity is linked yet, resumeCheck returns early, so it has to be
 * called again once an activity is linked.
 */
package app.internal.configurator.android.opening

import android.content.pm.PackageManager
import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import app.project.ui.ErrorHandler
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * The check of AR support at start: whether the device has the AR camera feature and the ARCore
 * services are installed. Its end ([finishCheck]) lets [manager] go on with the start.
 */
class ArSupport(val manager: AppOpeningManager) {
    /** A check was started and is waiting for the activity to resume. */
    var pending = false

    /** The check is over. */
    var resumed = false
    var arSupported = false
    var arInstalled = false

    fun startCheck() {
        pending = true
        resumeCheck()
    }

    /** Reads the device's AR support again, once the linked activity runs. */
    fun resumeCheck() {
        // Without a linked activity, nothing is read or finished, and the flags keep their last
        // values.
        val activity = manager.linkedActivity ?: return
        arSupported = activity.packageManager.hasSystemFeature(AR_FEATURE)
        arInstalled = try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            activity.packageManager.getPackageInfo(ARCORE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // Analytics gets only the feature flag, even when ARCore is missing.
        AnalyticsEvents.reportMarkerlessSupport(
            if (arSupported) EventSink.SupportStatus.SUPPORTED else EventSink.SupportStatus.UNSUPPORTED
        )
        finishCheck()
    }

    /** Keeps the result, where the AR mode and the settings read it, and goes on with the start. */
    fun finishCheck() {
        resumed = true
        // Both are needed: a device with the feature but without ARCore gives false.
        ErrorHandler.arSupported = arSupported && arInstalled
        // The preference is written only when an activity is linked, but the manager continues
        // either way.
        manager.linkedActivity?.let { PreferencesStore.putBoolean(it, PreferencesStore.AR_SUPPORTED, ErrorHandler.arSupported) }
        manager.continueStartup()
    }

    companion object {
        private const val AR_FEATURE = "android.hardware.camera.ar"
        private const val ARCORE_PACKAGE = "com.google.ar.core"
    }
}
