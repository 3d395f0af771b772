/*
 * Runs the app's start. It binds the cache service and registers a callback object with it. Once
 * connected, it chooses between logging out, downloading and going on. The download mode comes
 * from an intent extra set by startDownload, defaults to START, and is sent to the service by its
 * name. Service callbacks are moved to the UI thread, where they update the progress bar, the
 * status and detail texts, and a retry button that restarts the download in the same mode.
 * onStartupReady marks readiness and hands control to the opening manager.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.base.shared.android.ICacheService
import app.base.shared.android.ScreenActivity
import app.base.shared.model.logic.exceptions.NotEnoughSpaceException
import app.base.shared.model.logic.exceptions.RetryException
import app.cache.manager.AppImplementation
import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.services.CacheService
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.android.util.views.TalrerelProgressBar
import com.talrerel.osmose.core.database.CacheHolder

/**
 * The launcher: shows the app's name and the progress of the start. It binds the cache service,
 * which downloads the catalog data when the cache asks for it, shows the download's progress and
 * errors, and goes on with the startup once the cache is ready.
 */
class SplashScreenActivity : AppCompatActivity() {

    /**
     * How the splash downloads: as the cache's state asks at start, a forced refresh, or a refresh
     * with every file for offline use.
     */
    enum class SplashscreenDownloadMode(val downloadMode: DownloadMode, val isUpdate: Boolean) {
        /**
         * With START, the cache's status decides whether to download at all; the other two modes
         * always download, as onServiceReady shows.
         */
        START(DownloadMode.REQUIRED, false),
        FORCE_UPDATE(DownloadMode.REQUIRED, true),
        OFFLINE_MODE(DownloadMode.ALL, true),
    }

    /**
     * Null until the connection delivers the service, and null again after it disconnects; every
     * use checks for null.
     */
    private var service: ICacheService? = null
    /**
     * One callback object lives as long as the activity, so the same instance that was registered
     * can be unregistered in onDestroy.
     */
    private val screen = DownloadScreen()
    /**
     * Read from the intent in onCreate, and switched to FORCE_UPDATE when the user accepts the
     * suggested refresh.
     */
    private var requestedMode = SplashscreenDownloadMode.START

    /** Decides the first screen once the cache is ready, the link is read and AR is checked. */
    private val openingManager = AppOpeningManager()

    /**
     * These views are found in onCreate before bindService is called, so they exist before any
     * service callback arrives.
     */
    private lateinit var progressBar: TalrerelProgressBar
    private lateinit var statusText: TextView
    private lateinit var detailText: TextView
    private lateinit var retryButton: Button

    /** Whether the cache is ready and the startup goes on. */
    var isStartupReady = false
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // With a null binder there is no service, and the screen keeps waiting.
            binder ?: return
            // The callback is registered before onServiceReady, so progress from a download
            // started there reaches the screen.
            service = ICacheService.Stub.asInterface(binder).also { it.registerCallback(screen) }
            onServiceReady()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only clears the reference, so a later retry tap does nothing because service is
            // null.
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        progressBar = findViewById(R.id.splash_progress)
        progressBar.loop()
        statusText = findViewById(R.id.splash_status)
        detailText = findViewById(R.id.splash_detail)
        retryButton = findViewById(R.id.splash_retry)
        retryButton.setOnClickListener {
            // The button is hidden before the request, so it cannot be tapped again; the download
            // uses the mode last requested.
            retryButton.visibility = View.GONE
            service?.startDownload(requestedMode.name)
        }
        // valueOf throws for a name that is not one of the enum's constants; without the extra,
        // the mode stays START.
        intent.getStringExtra(MODE_KEY)?.let { requestedMode = SplashscreenDownloadMode.valueOf(it) }
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected comes later, on the
        // main thread.
        bindService(Intent(this, CacheService::class.java), connection, BIND_AUTO_CREATE)
        // The manager is attached now, but startup only goes on when onStartupReady calls
        // continueStartup.
        openingManager.attach(this, AppOpeningManager.OpeningOrigin.APP_START)
    }

    override fun onDestroy() {
        // Unregisters the callback before unbinding, so the service no longer calls into this
        // activity.
        service?.unregisterCallback(screen)
        unbindService(connection)
        openingManager.detach()
        super.onDestroy()
    }

    /** Logs out, downloads or goes on, as the intent and the cache's state ask. */
    private fun onServiceReady() {
        val service = service ?: return
        // The extra's key is built from the package name. The extra is removed before logout, so
        // the later onServiceReady reached through waitForLogout does not log out again.
        if (intent.getBooleanExtra(packageName + "LOGOUT_MODE", false)) {
            intent.removeExtra(packageName + "LOGOUT_MODE")
            service.logout()
            waitForLogout()
            return
        }
        // A download already under way keeps reporting through the registered callback; nothing
        // new is started.
        if (service.isDownloading) return
        // Any mode other than START downloads without checking the cache.
        if (requestedMode != SplashscreenDownloadMode.START) {
            service.startDownload(requestedMode.name)
            return
        }
        // START asks the cache for its status for the required files. OK goes on, a recommended
        // refresh asks the user, and any other status downloads.
        when (CacheHolder.instance!!.cacheManager.computeCacheStatus(requestedMode.downloadMode, false)) {
            AppImplementation.OK -> onStartupReady()
            AppImplementation.REFRESH_RECOMMANDED -> suggestRefresh()
            else -> service.startDownload(requestedMode.name)
        }
    }

    private fun waitForLogout() {
        // Checks every 100 ms on the main thread, posted through the status view, until the
        // service stops logging out. It then runs the ready check again, which now skips the
        // removed logout extra.
        if (service?.isLoggingOut == true) {
            statusText.postDelayed({ waitForLogout() }, 100)
        } else {
            onServiceReady()
        }
    }

    private fun suggestRefresh() {
        // The dialog cannot be cancelled, so the user must choose. Refresh sets FORCE_UPDATE,
        // which a later retry also uses; later goes on with the current cache.
        AlertDialog.Builder(this)
            .setMessage(R.string.splash_refresh_suggestion)
            .setPositiveButton(R.string.splash_refresh) { _, _ ->
                requestedMode = SplashscreenDownloadMode.FORCE_UPDATE
                service?.startDownload(requestedMode.name)
            }
            .setNegativeButton(R.string.splash_later) { _, _ -> onStartupReady() }
            .setCancelable(false)
            .show()
    }

    private fun showProgress(title: String?, text: String?, progress: Int) {
        // Every progress report hides a retry button left by an earlier error.
        retryButton.visibility = View.GONE
        progressBar.animateProgress(progress)
        statusText.text = title
        detailText.text = text
    }

    /** An error of the download: a retry on its way, or a failure that the user may retry. */
    private fun showError(error: Throwable?, fatal: Boolean) {
        // A RetryException that has not timed out and is not fatal means another attempt is
        // coming, so only the number of remaining retries is shown. Every other case, including a
        // null error, shows a failure text and the retry button.
        if (error is RetryException && !error.timedOut && !fatal) {
            statusText.text = getString(R.string.splash_retrying, error.remainingRetries)
            return
        }
        // Only NotEnoughSpaceException gets its own message; every other error shows the general
        // download failure.
        statusText.text = getString(if (error is NotEnoughSpaceException) R.string.splash_not_enough_space else R.string.download_failed)
        detailText.text = ""
        retryButton.visibility = View.VISIBLE
    }

    /** The cache is ready: the startup goes on from here. */
    fun onStartupReady() {
        // Reached after a finished download, after an OK cache check, or from the dialog's later
        // button; the bar is filled to its maximum in every case.
        isStartupReady = true
        progressBar.animateProgress(progressBar.max)
        openingManager.sessionStarted = true
        openingManager.continueStartup()
    }

    /** Follows the cache service's download; the service may call it from any thread. */
    private inner class DownloadScreen : ScreenActivity {
        /**
         * runOnUiThread runs the block at once on the UI thread and posts it from any other
         * thread, so service calls from binder threads can touch the views.
         */
        override fun onDownloadFinished() = runOnUiThread {
            // Shows the completed state with an empty detail text before startup goes on.
            showProgress(getString(R.string.download_complete), "", progressBar.max)
            onStartupReady()
        }

        override fun onRetry() = runOnUiThread { statusText.setText(R.string.splash_retry_now) }

        override fun onProgress(title: String?, text: String?, progress: Int) = runOnUiThread { showProgress(title, text, progress) }

        /**
         * Size progress is shown exactly like plain progress.
         */
        override fun onSizeProgress(title: String?, text: String?, progress: Int) = runOnUiThread { showProgress(title, text, progress) }

        override fun onError(bundle: Bundle) = runOnUiThread {
            // The error arrives as a Serializable under THROWABLE_KEY. Anything that is not a
            // Throwable becomes null, which showError treats as a plain failure. A missing
            // IS_FATAL_KEY reads as false.
            @Suppress("DEPRECATION")
            showError(bundle.getSerializable("THROWABLE_KEY") as? Throwable, bundle.getBoolean("IS_FATAL_KEY"))
        }
    }

    companion object {
        /**
         * Intent extra that holds the mode's enum name.
         */
        private const val MODE_KEY = "SPLASHSCREEN_DOWNLOAD_MODE"

        /** Opens the splash to download the catalog data again in [mode]. */
        @JvmStatic
        fun startDownload(activity: Activity, mode: SplashscreenDownloadMode) {
            // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the existing
            // task, so the splash starts alone, and the calling activity is finished as well.
            activity.startActivity(
                Intent(activity, SplashScreenActivity::class.java)
                    .putExtra(MODE_KEY, mode.name)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            activity.finish()
        }
    }
}
