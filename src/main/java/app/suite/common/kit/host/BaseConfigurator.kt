/*
 * Declares, all abstract, what the 3D configurator needs from the app that hosts it, so each host
 * answers by subclassing. Settings come back typed: API and 3D modes, sender and quote styles,
 * download mode and preferences. The rest are actions such as logging, dialogs chosen by type,
 * error reports, launching the screen, layout, sensors, saved images and toasts. The companion's
 * current activity is the only state kept here.
 */
package app.suite.common.kit.host

import android.app.Activity
import android.content.Context
import app.analytics2.Preferences
import app.analytics2.RefreshTarget
import app.base.shared.model.logic.errors.ErrorEvent
import app.client.core.ui.base.toolbar.config.DisplayConfiguration
import app.configurator.model.loading.DialogManager
import app.suite.client.device.sensors.SensorInput
import app.suite.client.device.sensors.SensorManager
import app.suite.client.shared.model.features.sending.CachedCatalog
import app.client.core.logic.controller.services.grid.GridCacheInterface.QuoteStyle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import common.functions.DialogData
import java.io.File
import java.math.BigDecimal

/**
 * What the 3D configurator asks of the app that hosts it: its settings, dialogs, errors, logs,
 * the launch of its screen, the layout of its view, sensors, files and messages.
 */
abstract class BaseConfigurator(context: Context) {
    abstract fun getApiMode(): ApiMode
    abstract fun logError(error: Throwable, logToConsole: Boolean)
    abstract fun logLines(linesToLog: List<String>)
    abstract val isControllerReady: Boolean
    abstract fun onPause()
    abstract fun confirmExit(): Boolean
    abstract val mode3d: Mode3d
    abstract val displayConfigurationDefault: DisplayConfiguration
    abstract val modularDisplayConfiguration: DisplayConfiguration
    abstract val senderStyle: CachedCatalog
    abstract val quoteStyle: QuoteStyle
    abstract fun refreshViews(vararg refreshables: RefreshTarget)
    abstract val downloadMode: DownloadMode
    abstract fun dismissDialog(dialogType: DialogManager.DialogType)
    abstract fun showDialogWithData(dialogType: DialogManager.DialogType, dialogData: DialogData?, cancellable: Boolean)
    abstract fun onError(error: ErrorEvent.Report)
    abstract fun launchConfigurator()
    /**
     * Each preference kind has its own typed getter: colors as libGDX Color, decimals as
     * BigDecimal and feature flags as Boolean.
     */
    abstract fun getColorPreference(preference: Preferences.ColorPreference): Color
    abstract fun getDecimalPreference(preference: Preferences.DecimalPreference): BigDecimal
    abstract fun getBooleanPreference(preference: Preferences.FeatureFlag): Boolean
    abstract fun computeLayout(noSpecificUI: Rectangle, poicOpened: Rectangle, poiiOpened: Rectangle)
    /**
     * The returned SensorManager starts and stops the readings of the listed sensor types, and
     * those readings go to input.
     */
    abstract fun createSensors(input: SensorInput, vararg sensorTypes: SensorInput.SensorType): SensorManager
    abstract fun openUrl(url: String): Boolean
    /**
     * Unlike saveImage, which takes a folder File, this takes an optional sub folder name; both
     * return a File.
     */
    abstract fun saveScreenshot(pixmap: Pixmap, subFolder: String?, fileName: String, allowTransparency: Boolean): File
    abstract fun saveImage(pixmap: Pixmap, folder: File, fileName: String, allowTransparency: Boolean): File
    abstract fun showToast(message: String, longToast: Boolean)

    /**
     * Because it sits on the companion, currentActivity is one value shared by every host; it is
     * null until something assigns it, so readers must allow for null.
     */
    companion object {
        /** The activity on screen, for the parts of the configurator that need one. */
        var currentActivity: Activity? = null
    }
}
