/*
 * Runs when the wait times out, giving the callback no link and a TimeoutException.
 */
package app.project.ui

import com.talrerel.osmose.android.util.AppOpeningManager
import java.util.concurrent.TimeoutException

/**
 * Ends the wait for a deep link when it times out: no link, and the timeout as the error.
 */
class DeepLinkTimeoutLauncher(private val callback: AppOpeningManager.DeepLinkCallback) : Runnable {
    override fun run() = callback.onResult(null, TimeoutException("No deep link received in time"))
}
