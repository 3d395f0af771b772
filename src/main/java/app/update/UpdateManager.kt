/*
 * Checks the Play Store for an app update and drives the in-app update flow for one activity.
 * checkForUpdates registers this object for install-state changes and requests update info, which
 * is handled on the main thread to start an update flow or check the install status. Install-state
 * callbacks reach the same status check, which offers a snackbar to complete the install. release
 * undoes the registration and clears the callback and manager.
 */
package app.update

import app.base.BaseActivity
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.TaskExecutors
import com.talrerel.osmose.android.poldem.noeme.R

internal class UpdateManager : Releasable , InstallStateUpdatedListener {
    var updateManager       : AppUpdateManager? = null
    var onInfoReady         : (( AppUpdateInfo) -> Unit)? = null
    var activity            : BaseActivity? = null

    override fun onStateUpdate(installState: InstallState) {
        handleInstallStatus(installState.installStatus())
    }

    override fun checkForUpdates(activity : BaseActivity) {
        println( TAG + "Application created")
        this.activity = activity

        val manager = AppUpdateManagerFactory.create(activity)
        manager.registerListener(this)

        val taskForInfo = manager.getAppUpdateInfo()
        // The callback reads updateManager when it runs, so it relies on the assignment at the end
        // of checkForUpdates; stalenessDays actually holds updateAvailability(), and only 2 with
        // the update type allowed starts the flow, while 3 rechecks the install status.
        onInfoReady = { info ->
            val appUpdateInfo = info
            val stalenessDays = appUpdateInfo.updateAvailability()
            println( TAG + "App Update info : " + ""+ stalenessDays)
            if( stalenessDays == 2 && info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0)) ) {
                println( TAG + "Request an update")
                updateManager?.startUpdateFlowForResult(info , 0 , activity , 2387)
            }
            else if( stalenessDays == 3) {
                handleInstallStatus(
                    info.installStatus()
                )
            }
        }
        // Delivering through onInfoReady lets release stop a pending result, since the call is
        // skipped once onInfoReady is null.
        taskForInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                println( TAG + "Will transmit update info")
                onInfoReady?.let{ it.invoke(appUpdateInfo) }
            }
        })

        updateManager = manager
    }

    override fun release() {
        onInfoReady = null
        updateManager?.unregisterListener(this)
        updateManager = null
    }

    /**
     * Only status 11 is acted on, and only after checkForUpdates has stored an activity; the
     * snackbar action calls completeUpdate, which does nothing once release has cleared
     * updateManager.
     */
    private fun handleInstallStatus(installStatus :Int) {
        if (installStatus == 11) {
            activity?.let { activity ->
                println(TAG + "Installation is ready to begin")
                // Offer to install the downloaded update
                ScreenHelpers.showSnackbar(activity, ScreenHelpers.getString(activity, R.string.update_available) ,0 , ScreenHelpers.getString(activity, R.string.update_app) , { updateManager?.completeUpdate() } , false , 16 , null)
            }
        }
    }

    companion object {
        private val TAG : String
        get() {
            return "StoreDistribution : "
        }
    }
}
