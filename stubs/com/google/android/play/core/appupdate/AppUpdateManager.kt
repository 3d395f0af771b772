/*
 * Stand-in for Google Play's in-app update service (com.google.android.play:core), which is not
 * served or runnable here. Only the members the app calls.
 * The store answers that no update is available unless a test sets AppUpdateManagerFactory.availableVersionCode.
 */
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.tasks.Task

/** Gives the update manager of the app; holds what the store offers. */
object AppUpdateManagerFactory {
    /** Version code the store offers; null means no update. Set by a test only. */
    @JvmStatic
    var availableVersionCode: Int? = null

    /** Install status of the offered update: 0 unknown, 11 downloaded, 4 installed. */
    @JvmStatic
    var installStatus = 0

    @JvmStatic
    fun create(context: Context) = AppUpdateManager(context.applicationContext)
}

/** The update manager: update info, the flexible update flow and its install-state listeners. */
class AppUpdateManager internal constructor(val context: Context) {
    private val listeners = LinkedHashSet<InstallStateUpdatedListener>()

    fun registerListener(listener: InstallStateUpdatedListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners.remove(listener)
    }

    fun getAppUpdateInfo(): Task<AppUpdateInfo> {
        val status = AppUpdateManagerFactory.installStatus
        val availability = when {
            AppUpdateManagerFactory.availableVersionCode == null -> UPDATE_NOT_AVAILABLE
            status == 11 -> DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            else -> UPDATE_AVAILABLE
        }
        return Task(AppUpdateInfo(availability, status))
    }

    /** Starts the update flow; the user accepts and the flexible download completes. */
    fun startUpdateFlowForResult(info: AppUpdateInfo, updateType: Int, activity: Activity, requestCode: Int): Boolean {
        if (!info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(updateType))) return false
        // Goes straight to downloaded with no prompt, unlike Play, which asks the user and reports
        // pending and downloading first.
        setStatus(11)
        return true
    }

    /** Installs the downloaded update. */
    fun completeUpdate(): Task<Void?> {
        if (AppUpdateManagerFactory.installStatus == 11) {
            // Marks the update installed at once with the app still running, unlike Play, which
            // installs the update and restarts the app.
            setStatus(4)
            AppUpdateManagerFactory.availableVersionCode = null
        }
        return Task(null)
    }

    private fun setStatus(status: Int) {
        AppUpdateManagerFactory.installStatus = status
        ArrayList(listeners).forEach { it.onStateUpdate(InstallState(status)) }
    }

    companion object {
        const val UPDATE_NOT_AVAILABLE = 1
        const val UPDATE_AVAILABLE = 2
        const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
    }
}

/** What the store says about an update: its availability and install status. */
class AppUpdateInfo(private val availability: Int, private val status: Int) {
    fun updateAvailability() = availability

    fun installStatus() = status

    /** Whether an update flow of [options]' type may start: only for an available update. */
    fun isUpdateTypeAllowed(options: AppUpdateOptions) = availability == AppUpdateManager.UPDATE_AVAILABLE
}

/** The options of an update flow: its type (0 flexible, 1 immediate). */
class AppUpdateOptions private constructor(val updateType: Int) {
    companion object {
        @JvmStatic
        fun defaultOptions(updateType: Int) = AppUpdateOptions(updateType)
    }
}
