/*
 * Runs a bound Android service that brings the local cache up to date in three phases: a
 * per-endpoint API refresh, a post-process step, and a file download. The flow is a chain.
 * startDownload inspects the cache status and picks a phase. When a phase completes it calls
 * startDownload again or moves on to the next phase, until finishDownload runs. Progress, the
 * current endpoint and retry timestamps live in mutable fields that the binder reads for bound
 * screens, and progress is also pushed to the registered listener and to a notification. Failures
 * funnel into handleError, which decides between immediate restarts, a timed countdown retry, or
 * reporting the error.
 */
package com.talrerel.osmose.android.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.StatFs
import android.util.Log
import app.base.common.storage.prefs.PreferenceStore
import core.datalayer.format.DateFormats
import app.base.shared.android.ICacheService
import app.base.shared.android.ScreenActivity
import app.base.shared.android.data.AndroidDataManager
import app.base.shared.android.data.SessionStore
import app.base.shared.android.errors.ErrorMapper
import app.base.shared.android.notifications.DownloadNotificationHelper
import app.base.shared.android.sync.DataChangeNotifier
import com.talrerel.osmose.core.database.CacheHolder
import app.cache.manager.AppImplementation as CacheType
import com.example.app.core.datalayer.download.DownloadMode
import app.base.shared.model.logic.download.ApiInfo
import app.base.shared.model.logic.download.CatalogController
import app.base.shared.model.logic.download.DownloadListener
import app.base.shared.model.logic.download.DownloadState
import app.base.shared.model.logic.errors.ErrorEvent
import app.base.shared.model.logic.errors.ErrorHandler
import app.base.shared.model.logic.exceptions.CorruptedFileException
import app.base.shared.model.logic.exceptions.ExceptionUnwrapper
import app.base.shared.model.logic.exceptions.FatalApiException
import app.base.shared.model.logic.exceptions.HttpStatusException
import app.base.shared.model.logic.exceptions.InvalidDataException
import app.base.shared.model.logic.exceptions.NotEnoughSpaceException
import app.base.shared.model.logic.exceptions.RetryException
import app.base.shared.model.logic.reporting.ErrorReporter
import app.base.shared.model.logic.tasks.CoroutineTaskManager
import app.client.lib.common.model.helpers.DialogHelper
import app.base.shared.model.logic.tasks.ErrorPolicy
import app.base.shared.model.logic.tasks.FileDownloader
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Implements ErrorHandler so that failures it cannot hand to a listener end up in onError.
 * Implements DownloadListener so that file progress arrives through onDownloadProgress.
 */
class CacheService :
    Service(),
    ErrorHandler,
    DownloadListener {

    /**
     * True while a download chain is running. setActive(false) also clears downloadMode, and most
     * progress updates are ignored while this is false.
     */
    private var active: Boolean = false

    private var loggingOut: Boolean = false

    /**
     * True while progress comes from the API or post-process phases. False while file sizes are
     * being reported.
     */
    private var synchronizing: Boolean = false

    private var progressTitle: String? = null

    /**
     * Progress in tenths of a percent, from 0 to 1000, so it is shown as progress / 10 followed by
     * a percent sign.
     */
    private var progress: Int = 0

    private var progressText: String? = null

    /**
     * The value last pushed to the notification bar. It is 0 when the notification was switched to
     * text-only background mode.
     */
    private var lastProgress: Int = 0

    /**
     * Set while the API refresh phase is in progress. It decides whether a failure drops the
     * current endpoint's data and how isRetryable behaves.
     */
    private var refreshing: Boolean = false

    /**
     * Becomes true once the API refresh has completed and the chain has moved on to files. Through
     * updateFlag, it selects the step in prepareDownload.
     */
    private var downloading: Boolean = false

    /**
     * Post-process is pending or underway. postProcessRunning is only set while the coroutine
     * actually executes.
     */
    private var postProcess: Boolean = false

    /**
     * Counts immediate restarts in handleError. It is reset after the fourth failure or when the
     * download is stopped.
     */
    private var retryCount: Int = 0

    private var downloadMode: SplashscreenDownloadMode? = null

    private var postProcessRunning: Boolean = false

    private val binder = DownloadServiceBinder()

    private val apiCallManager = DialogHelper()

    private val logoutManager = DialogHelper()

    /**
     * The endpoint whose refresh is underway or was interrupted. A non-null value means a partial
     * API refresh can be resumed from there.
     */
    private var currentEndpoint: APIEndpoint? = null

    /**
     * Time of the most recent failure. startDownload uses it to decide whether partial API data is
     * too old to resume.
     */
    private var failureTime: Long? = null

    /**
     * Start of the current ten-minute automatic retry window. It is cleared when a download is
     * started from the binder or stopped.
     */
    private var firstFailureTime: Long? = null

    private val coroutineScope: CoroutineTaskManager = CoroutineTaskManager(MainScope())

    private var listener: ScreenActivity? = null

    private var notificationHelper: DownloadNotificationHelper? = null

    /**
     * Created with the looper of the thread that builds the service. It carries the delayed
     * countdown callbacks of scheduleRetry, and those are removed together through
     * removeCallbacksAndMessages(null).
     */
    private val handler: Handler = Handler()

    /**
     * Keys under which the file download and the logout work are run by the two DialogHelper
     * instances.
     */
    enum class ServiceAction {
        FILES,
        LOGOUT
    }

    /**
     * Exposes the service state to bound clients through the ICacheService interface. Download
     * modes cross the binder as enum names and are parsed back with valueOf, which throws on an
     * unknown name.
     */
    inner class DownloadServiceBinder : ICacheService.Stub() {

        /**
         * An interrupted API refresh counts as needing a download, whatever the cache status says.
         * Otherwise only missing files or a pending post-process do.
         */
        override fun needsDownload(downloadMode: String): Boolean {
            if (this@CacheService.currentEndpoint != null) {
                return true
            }
            val state = CacheHolder.instance!!.cacheManager
                .computeCacheStatus(SplashscreenDownloadMode.valueOf(downloadMode).downloadMode, false)
            return state == CacheType.FILES_TO_DOWNLOAD || state == CacheType.NEEDS_POST_PROCESS
        }

        override fun isDownloading(): Boolean = this@CacheService.active

        /**
         * Returns an empty string when no download is active, because setActive(false) nulls
         * downloadMode.
         */
        override fun getDownloadMode(): String = this@CacheService.downloadMode?.name ?: ""

        override fun stopDownload(instantOffline: Boolean) {
            this@CacheService.stopDownload(instantOffline)
        }

        /**
         * Drops any pending countdown retry and resets the ten-minute retry window, so that a
         * restart by a client begins a fresh retry budget.
         */
        override fun startDownload(downloadMode: String) {
            this@CacheService.handler.removeCallbacksAndMessages(null)
            this@CacheService.firstFailureTime = null
            this@CacheService.startDownload(SplashscreenDownloadMode.valueOf(downloadMode))
        }

        override fun logout() {
            this@CacheService.logout()
        }

        override fun getProgress(): Int = this@CacheService.progress

        override fun getProgressTitle(): String? = this@CacheService.progressTitle

        override fun getProgressText(): String? = this@CacheService.progressText

        override fun getLastProgress(): Int = this@CacheService.lastProgress

        override fun isSynchronizing(): Boolean = this@CacheService.synchronizing

        override fun registerCallback(screenActivity: ScreenActivity) {
            this@CacheService.listener = screenActivity
        }

        /**
         * Only clears the listener if it is the same one that is registered. This way a late
         * unregister from an old screen cannot detach a newer one.
         */
        override fun unregisterCallback(screenActivity: ScreenActivity) {
            if (screenActivity == this@CacheService.listener) this@CacheService.listener = null
        }

        override fun isLoggingOut(): Boolean = this@CacheService.loggingOut

        override fun isRetryable(): Boolean = this@CacheService.isRetryable()
    }

    /**
     * Wipes all API data and the connected user on the io scheduler. loggingOut is cleared on the
     * main thread whether the wipe succeeds or fails, and a failure is reported as fatal.
     */
    private fun logout() {
        loggingOut = true
        logoutManager.execute(ServiceAction.LOGOUT) {
            Completable.fromAction { deleteApiData(null, true) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loggingOut = false }, { error ->
                    loggingOut = false
                    notifyError(error, true)
                })
        }
    }

    /**
     * Resets every phase flag and progress, clears the stored download size, and records the
     * update time. It then tells observers that the data changed.
     */
    private fun finishDownload() {
        setActive(false)
        refreshing = false
        postProcessRunning = false
        postProcess = false
        clearProgress()
        PreferenceStore.setDownloadSize(0L)
        PreferenceStore.setLastCacheUpdate(DateFormats.format(java.util.Date()))
        DataChangeNotifier.notifyDataChanged(applicationContext, null)
        var notified = false
        // A listener that throws RemoteException counts as absent, so the completion still gets a
        // notification.
        listener?.let {
            try {
                it.onDownloadFinished()
                notified = true
            } catch (ignored: RemoteException) {
            }
        }
        if (notified) {
            notificationHelper!!.cancel(this, true)
        } else {
            // Nobody is listening: leave a "complete" notification and stop the service
            val helper = notificationHelper!!
            // The notification is made non-persistent before it is rewritten, so that stop(this,
            // false) can leave it visible as a dismissible "complete" message.
            helper.persistent = false
            synchronized(helper) {
                if (helper.builder != null) {
                    helper.builder!!.setContentTitle(ScreenHelpers.getString(this, R.string.download_complete))
                        .setContentText("")
                        .setProgress(1000, 1000, false)
                        .setAutoCancel(true)
                        .setOngoing(false)
                    // Uses notification id 1, the same id that onError uses for the failure
                    // message.
                    helper.manager(this).notify(1, helper.builder!!.build())
                }
            }
            helper.stop(this, false)
            stopSelf()
        }
    }

    /**
     * True once the API phase has completed and files or post-process are next.
     */
    private val updateFlag: Boolean
        get() = downloading

    /**
     * Counts down once per second before restarting. Steps 0 to 9 send a RetryException carrying
     * remainingRetries from 10 down to 1. Step 10 gives remaining 0, tells the listener, and calls
     * startDownload again.
     */
    private fun scheduleRetry(mode: SplashscreenDownloadMode, step: Int) {
        val remaining = 10 - step
        val errorBuilder = StringBuilder("Automatic retry for : ")
        val endpoint = currentEndpoint
        // The log label names the phase that failed: the endpoint during a refresh, otherwise
        // post-process or the file download.
        if (refreshing && endpoint != null) {
            errorBuilder.append(endpoint.name)
        } else if (postProcessRunning) {
            errorBuilder.append("Post process")
        } else {
            errorBuilder.append("File download\u00b2")
        }
        val message = errorBuilder.toString()
        if (remaining == 0) {
            handler.post {
                Log.d("CacheService", message)
                listener?.let {
                    try {
                        it.onRetry()
                    } catch (e: RemoteException) {
                        ErrorReporter.logger().logException(e, true)
                        e.printStackTrace()
                    }
                }
                startDownload(mode)
            }
        } else {
            val retryError = RetryException("Retrying error, step $step")
            retryError.remainingRetries = remaining
            notifyError(retryError, false)
            // Each tick is posted on handler, so stopDownload and the binder's startDownload can
            // cancel the countdown.
            handler.postDelayed({ scheduleRetry(mode, step + 1) }, 1000L)
        }
    }

    /**
     * Configures DownloadState for the phase that is about to run and returns the starting
     * progress. The step is API while files have not started, POST_PROCESS when that is pending,
     * and DOCUMENTS otherwise. The two byte counts only matter for DOCUMENTS, where they seed the
     * document sizes.
     */
    private fun prepareDownload(restoredBytes: Long?, alreadyDownloadedBytes: Long?): Int {
        val stepNumber: DownloadState.Step =
            if (!updateFlag) {
                // Resumes from the interrupted endpoint if there is one, otherwise starts from the
                // first catalogue endpoint.
                DownloadState.Step.API.nextEndpoint = currentEndpoint ?: CatalogController.endpoints().first()
                DownloadState.Step.API
            } else if (postProcess) {
                DownloadState.Step.POST_PROCESS
            } else {
                DownloadState.Step.DOCUMENTS.savedDocumentSize = restoredBytes
                DownloadState.Step.DOCUMENTS.alreadyDownloadedDocuments = alreadyDownloadedBytes
                DownloadState.Step.DOCUMENTS
            }
        // Requires an active download, because setActive(false) clears this field.
        val requestedDownloadMode = downloadMode!!
        val isUpdate = requestedDownloadMode.isUpdate
        val fullDownload = PreferenceStore.getBoolean(this, "FULL_DOWNLOAD")
        // Estimated mode only applies to a first full download in REQUIRED_WITH_MINIMAL_DATA mode
        // with cached JSON enabled. In that mode the accumulated DownloadState is kept rather than
        // reset.
        DownloadState.estimatedMode = !isUpdate && fullDownload && Model.controller().isCachedJsonEnabled &&
            requestedDownloadMode.downloadMode == DownloadMode.REQUIRED_WITH_MINIMAL_DATA
        if (!DownloadState.estimatedMode) {
            DownloadState.reset()
        }
        when (stepNumber) {
            DownloadState.Step.API -> {
                val nextEndpoint = requireNotNull(stepNumber.nextEndpoint) {
                    "Cannot prepare download for api step without an endpoint to start with !"
                }
                DownloadState.setCurrentEndpoint(nextEndpoint)
                DownloadState.stepOffset = 0
                DownloadState.documentSize = 0L
                DownloadState.downloadedDocumentSize = 0L
                DownloadState.updateProgress()
            }
            DownloadState.Step.POST_PROCESS -> {
                // Later phases start from the global progress reached so far, so the bar does not
                // jump back.
                DownloadState.stepStartProgress = DownloadState.globalProgress
                DownloadState.stepOffset = 0
                DownloadState.documentSize = 0L
                DownloadState.downloadedDocumentSize = 0L
                DownloadState.updateProgress()
            }
            DownloadState.Step.DOCUMENTS -> {
                DownloadState.stepStartProgress = DownloadState.globalProgress
                // The documents phase uses an offset of 10, while the other phases use 0.
                DownloadState.stepOffset = 10
                DownloadState.documentSize = stepNumber.savedDocumentSize ?: 0L
                DownloadState.downloadedDocumentSize = stepNumber.alreadyDownloadedDocuments ?: 0L
                DownloadState.updateProgress()
            }
        }
        DownloadState.log(
            "Prepare download : " + if (DownloadState.estimatedMode) "Use estimated mode" else "Use classic mode"
        )
        // The argument tells computeProgress whether the documents phase is the one being
        // prepared.
        return DownloadState.computeProgress(stepNumber == DownloadState.Step.DOCUMENTS)
    }

    /**
     * Called with null, it wipes the whole cache and flags FULL_DOWNLOAD so the next refresh is
     * treated as a full one. Called with an endpoint, it only clears that endpoint's table when
     * the catalogue knows one. Errors from the cache manager are reported silently instead of
     * thrown.
     */
    private fun deleteApiData(endpoint: APIEndpoint?, reloadFiles: Boolean) {
        // Any deletion puts the chain back before the file phase, so the next prepareDownload
        // picks the API step.
        downloading = false
        Log.d("CacheService", endpoint?.let { "Delete current api (${it.name})" } ?: "Deleting full database")
        if (endpoint == null) PreferenceStore.putBoolean(this, "FULL_DOWNLOAD", true)
        val table = if (endpoint != null && CatalogController.tables.containsKey(endpoint)) {
            DownloadState.setCurrentEndpoint(endpoint)
            CatalogController.tables[endpoint]
        } else {
            null
        }
        CacheHolder.instance!!.cacheManager.delete(endpoint == null, table) { throwable ->
            onError(ErrorEvent.Report(ErrorEvent.Severity.SILENT, throwable as Throwable))
        }
        // The connected user is only reset on a full wipe that asks for it, as in logout or
        // stopDownload with retry.
        if (endpoint == null && reloadFiles) {
            Log.d("CacheService", "Reseting connected user")
            PreferenceStore.resetConnectedUser()
            DataChangeNotifier.notifyDataChanged(applicationContext, null)
            SessionStore.session!!.user = null
            Model.controller().onUserIdChanged(null)
        }
    }

    /**
     * During the API refresh, retrying is possible only for a full download or when cached JSON is
     * enabled. In the other phases it depends on post-process running or the download still being
     * active. handleError reads this before it clears active.
     */
    private fun isRetryable(): Boolean =
        if (refreshing) PreferenceStore.getBoolean(this, "FULL_DOWNLOAD") || Model.controller().isCachedJsonEnabled
        else postProcessRunning || active

    /**
     * The endpoint is null for post-process, and otherwise falls back to the first endpoint.
     * resendEnabled is passed on as refreshApi's partial flag, so a resumed or post-process run is
     * marked partial.
     */
    private fun startApiDownload(downloadMode: SplashscreenDownloadMode) {
        Date.clearCache()
        val resendEnabled = currentEndpoint != null || postProcess
        val endpoint = if (postProcess) null else currentEndpoint ?: CatalogController.endpoints()[0]
        val update = prepareDownload(0L, 0L)
        if (postProcess) {
            startPostProcess(downloadMode)
            this.showProgress(false, update)
        } else {
            this.showProgress(false, update)
            this.refreshApi(downloadMode, CatalogController.apiInfo(endpoint!!), resendEnabled)
        }
    }

    /**
     * Ignored when no download is active. Background mode switches the notification to a
     * persistent text-only message and records 0 as the shown progress. For example, progress 735
     * yields the text "73%".
     */
    private fun showProgress(background: Boolean, progress: Int) {
        if (!active) return
        val title = ScreenHelpers.getString(this, R.string.synchronization)
        synchronizing = true
        progressTitle = title
        this.progress = progress
        progressText = "${this.progress / 10}%"
        listener?.let {
            try {
                it.onProgress(progressTitle, progressText, progress)
            } catch (ignored: RemoteException) {
            }
        }
        var shownProgress = progress
        if (background) {
            notificationHelper!!.showText(this, title)
            notificationHelper!!.persistent = true
            shownProgress = 0
        } else {
            notificationHelper!!.showProgress(this, title, null, progress)
        }
        lastProgress = shownProgress
    }

    /**
     * Stops all in-flight work first: API calls, coroutines and file transfers. Then it decides
     * between cleanup and retry.
     */
    private fun handleError(throwable: Throwable) {
        val now = System.currentTimeMillis()
        failureTime = now
        apiCallManager.cancelAll()
        coroutineScope.cancelJobs { true }
        FileDownloader.cancelAll()
        // The mode is captured before setActive(false) clears it, because both retry paths need
        // it.
        val mode = downloadMode
        val e = ExceptionUnwrapper.unwrap(throwable)
        val isFileError = CorruptedFileException.isCorruption(e)
        val retry = isRetryable()
        clearProgress()
        val prev = active
        setActive(false)
        var isFullRefresh = false
        val failedEndpoint = currentEndpoint
        // Without a retry, the interrupted endpoint is forgotten. isFullRefresh records that a
        // partial refresh was dropped, so it can restart from the first endpoint.
        if (!retry) {
            isFullRefresh = currentEndpoint != null
            currentEndpoint = null
            postProcess = false
        }
        when {
            // A corrupted file invalidates everything, so the full cache and the user are wiped. A
            // failed refresh only drops the failing endpoint's data.
            isFileError -> deleteApiData(null, true)
            refreshing -> {
                deleteApiData(failedEndpoint, false)
                if (isFullRefresh) currentEndpoint = CatalogController.endpoints()[0]
            }
        }
        refreshing = false
        postProcessRunning = false
        // Retry decisions are only made if a download was actually active. Failures that arrive
        // after stopDownload are dropped silently.
        if (prev) {
            retryCount++
            val retryable = !(e is BadVersionException ||
                e is FatalApiException ||
                e is InvalidDataException ||
                e is HttpStatusException && e.statusCode == 404 ||
                e is NotEnoughSpaceException ||
                e is CorruptedFileException ||
                e is SQLiteConstraintException)
            // Up to 3 immediate retries before falling back to the timed retry
            if (retry && retryable && mode != null && currentEndpoint != null && retryCount <= 3) {
                // With retryCount incremented before the check, failures 1 to 3 restart
                // immediately. Failure 4 falls through, resets the counter and uses the timed
                // retry.
                startDownload(mode)
                ErrorMapper.map(e, this@CacheService.applicationContext).handle()
                Log.d("CacheService", "Retrying for : ${currentEndpoint?.name} (retry no$retryCount)")
                return
            }
            retryCount = 0
            if (retry) {
                // The window opens at the first failure and is not moved by later ones. After
                // 600000 ms, which is 10 minutes, a timed-out RetryException wrapping the cause is
                // reported instead.
                if (firstFailureTime == null) firstFailureTime = failureTime
                if (retryable) {
                    val firstFailure = firstFailureTime
                    // Keep retrying automatically for 10 minutes after the first failure
                    if (firstFailure != null && now - firstFailure < 600000) {
                        scheduleRetry(mode!!, 0)
                        e.printStackTrace()
                    } else {
                        val tdd = RetryException("Automatic retry timeout", e)
                        tdd.timedOut = true
                        notifyError(tdd, false)
                    }
                } else {
                    notifyError(e, true)
                }
            } else {
                notifyError(e, true)
            }
        }
    }

    /**
     * Refreshes one endpoint. Each progress value from AndroidDataManager updates the bar. On
     * completion, downloading is set so that the next startDownload pass goes to post-process or
     * to files rather than back to the API step.
     */
    private fun refreshApi(mode: SplashscreenDownloadMode, apiCall: ApiInfo, partial: Boolean) {
        Log.d("CacheService", "Refreshing : " + apiCall.apiName)
        val endpoint = apiCall.endpoint
        currentEndpoint = endpoint
        downloading = false
        // The work is keyed by endpoint, and apiCallManager.cancelAll in handleError and
        // stopDownload stops it.
        apiCallManager.execute(endpoint) {
            AndroidDataManager.refreshApi(this@CacheService, apiCall, partial)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { progress -> showProgress(false, progress) },
                    { error -> handleError(error) },
                    {
                        downloading = true
                        startDownload(mode)
                    }
                )
        }
    }

    private fun clearProgress() {
        synchronizing = false
        progressTitle = null
        progress = 0
        progressText = null
    }

    /**
     * Sends the error to the listener in a Bundle with a flag telling it whether to go offline at
     * once, and removes the progress notification. If there is no listener or the call fails, it
     * falls back to onError, which shows a "download failed" notification.
     */
    private fun notifyError(error: Throwable, instantOffline: Boolean) {
        if (listener != null) {
            try {
                val bundle = Bundle()
                bundle.putSerializable("THROWABLE_KEY", error)
                bundle.putBoolean("IS_FATAL_KEY", instantOffline)
                listener!!.onError(bundle)
                notificationHelper!!.cancel(this, true)
            } catch (ignored: RemoteException) {
                onError(ErrorMapper.map(error, this))
            }
        } else {
            onError(ErrorMapper.map(error, this))
        }
    }

    /**
     * Deactivating also forgets the mode. getDownloadMode and handleError rely on this.
     */
    private fun setActive(active: Boolean) = this.run {
        this.active = active
        if (!active) downloadMode = null
    }

    /**
     * Picks the phase from the cache status. canSkipApi means the API refresh has either just
     * completed or is not forced. For example, with FORCE_UPDATE and downloading false, even an OK
     * cache goes through the API refresh again.
     */
    fun startDownload(downloadMode: SplashscreenDownloadMode) {
        setActive(true)
        this.downloadMode = downloadMode
        val state = CacheHolder.instance!!.cacheManager.computeCacheStatus(downloadMode.downloadMode, false)
        val canSkipApi = downloading || downloadMode != SplashscreenDownloadMode.FORCE_UPDATE
        if (canSkipApi && state == CacheType.NEEDS_POST_PROCESS) {
            postProcess = true
            currentEndpoint = null
            startApiDownload(downloadMode)
        } else if (canSkipApi && (state == CacheType.FILES_TO_DOWNLOAD || state == CacheType.OK)) {
            startFullDownload(downloadMode)
        } else {
            // Entering the API refresh resets the stored download size and shows a background text
            // notification.
            PreferenceStore.setDownloadSize(0L)
            this.showProgress(true, 0)
            refreshing = true
            val lastFailure = failureTime
            // After an hour without resuming, the partial api data is dropped and downloaded again
            if (currentEndpoint != null && lastFailure != null &&
                System.currentTimeMillis() - lastFailure > 3600000L
            ) {
                currentEndpoint = null
                deleteApiData(null, false)
            }
            // Clears the failure time so a later resume is judged from the next failure only.
            failureTime = null
            startApiDownload(downloadMode)
        }
    }

    /**
     * Starts the file phase. It asks the catalogue for the remaining byte count and the download
     * Single, checks free space in the cache directory, and seeds progress from any earlier
     * partial download.
     */
    fun startFullDownload(downloadMode: SplashscreenDownloadMode) {
        currentEndpoint = null
        failureTime = null
        downloading = true
        Model.files().clearFileCache()
        val downloadPair = CatalogController.prepareFilesDownload(downloadMode.downloadMode, this)
        // The document size never shrinks within a run. For example, if 50 of 200 bytes were
        // already downloaded, that is 25 %, and with a range of 400 the document progress starts
        // at 100. It is capped at the range.
        DownloadState.documentSize = Math.max((downloadPair.first as Number).toLong(), DownloadState.documentSize)
        println("DownloadState : Set the document size to ${DownloadState.documentSize}")
        val documentSize = DownloadState.documentSize
        val downloadedPercent =
            if (documentSize == 0L) 0.0 else DownloadState.downloadedDocumentSize.toDouble() * 100 / documentSize
        val progressRange = DownloadState.documentProgressRange.toDouble()
        DownloadState.documentProgress = Math.min(downloadedPercent * progressRange / 100, progressRange).toInt()
        val remainingSizeToDownload = downloadPair.first as Long
        val cacheFolder = Model.files().directoryFor(DirectoryType.CACHE)
        val cache = StatFs(cacheFolder)
        // Available blocks times block size gives the free bytes. Too little space goes through
        // handleError as a non-retryable NotEnoughSpaceException.
        if (cache.availableBlocksLong * cache.blockSizeLong < remainingSizeToDownload) {
            handleError(NotEnoughSpaceException("Needed $remainingSizeToDownload bytes"))
            return
        }
        // The stored total from an earlier run is kept when it is larger. For example, a stored
        // 500 MB with 200 MB remaining gives 300 MB already downloaded.
        val downloadSize =
            Math.max(remainingSizeToDownload, PreferenceStore.preferences.getLong("DOWNLOAD_SIZE_ID", 0L))
        val progress = prepareDownload(downloadSize, Math.max(0L, downloadSize - remainingSizeToDownload))
        val alreadyDownloaded = Math.max(0L, downloadSize - (downloadPair.first as Number).toLong())
        // Nothing was downloaded before, so this is a fresh run. The total is saved and the list
        // of downloaded files is emptied.
        if (alreadyDownloaded <= 0L) {
            PreferenceStore.setDownloadSize(downloadSize)
            FileDownloader.downloadedFiles.clear()
        }
        // Estimated mode skips this initial byte report.
        if (downloadSize > 0L && !DownloadState.estimatedMode) {
            onDownloadProgress(alreadyDownloaded, downloadSize, progress)
        }
        // Disposing the subscription, for example through cancelAll, also cancels the file
        // transfers.
        apiCallManager.execute(ServiceAction.FILES) {
            (downloadPair.second as Single<*>)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { FileDownloader.cancelAll() }
                .subscribe({ finishDownload() }, { error -> handleError(error) })
        }
    }

    /**
     * Runs the catalogue post-process in a coroutine. Success clears the post-process and refresh
     * flags and goes straight into the file download.
     */
    private fun startPostProcess(downloadMode: SplashscreenDownloadMode) {
        postProcessRunning = true
        postProcess = true
        Log.d("CacheService", "Starting post process...")
        coroutineScope.launch {
            try {
                val progress = CatalogController.postProcess()
                postProcess = false
                refreshing = false
                showProgress(false, progress)
                Log.d("CacheService", "Post process finished")
                startFullDownload(downloadMode)
            } catch (e: Throwable) {
                // ErrorPolicy may decide to silence an error. Otherwise the throwable it returns
                // goes to handleError.
                val action = ErrorPolicy.resolve(e, false, -1)
                if (action.first != ErrorPolicy.Action.SILENCE) {
                    handleError(action.second as Throwable)
                }
            }
        }
    }

    /**
     * The retry flag, named instantOffline on the binder, means the cache is unusable. It forgets
     * the resume point and wipes all data and the user. Without it, an interrupted refresh only
     * loses the current endpoint's data.
     */
    private fun stopDownload(retry: Boolean) {
        setActive(false)
        apiCallManager.cancelAll()
        coroutineScope.cancelJobs { true }
        handler.removeCallbacksAndMessages(null)
        firstFailureTime = null
        FileDownloader.cancelAll()
        retryCount = 0
        when {
            retry -> {
                currentEndpoint = null
                postProcess = false
            }
            refreshing -> currentEndpoint?.let {
                deleteApiData(it, true)
            }
        }
        notificationHelper!!.cancel(this, false)
        clearProgress()
        if (retry) deleteApiData(null, true)
    }

    /**
     * Reports file progress as megabytes, or as a percentage in estimated mode. Values are
     * converted with 1048576 bytes per MB and rounded half up to one decimal, so 157286400 bytes
     * shows as 150.0.
     */
    override fun onDownloadProgress(alreadyDownloadedBytes: Long, totalNeededBytes: Long, progress: Int) {
        if (!active) return
        val downloadedSizeInMb: String
        val totalSizeInMb: String
        val downloadDetailText: String?
        val hasFullBytes = DownloadState.estimatedMode
        val title = ScreenHelpers.getString(this, R.string.synchronization)
        // Clearing synchronizing tells clients that progressText now describes sizes, not API
        // steps.
        synchronizing = false
        progressTitle = title
        this.progress = progress
        if (!hasFullBytes) {
            totalSizeInMb = BigDecimal(totalNeededBytes / 1_048_576f.toDouble())
                .setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
            downloadedSizeInMb = BigDecimal(alreadyDownloadedBytes / 1_048_576f.toDouble())
                .setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
            downloadDetailText = "$downloadedSizeInMb / $totalSizeInMb ${ScreenHelpers.getString(this, R.string.megabyte)}"
        } else {
            downloadDetailText = "${this.progress / 10}%"
        }
        progressText = downloadDetailText
        listener?.run {
            try {
                onSizeProgress(title, progressText, progress)
            } catch (ignored: RemoteException) {
            }
        }
        notificationHelper!!.showProgress(this, title, progressText, progress)
    }

    override fun onCreate() {
        // The notification helper is created before anything else can run. Every later use
        // force-unwraps it.
        notificationHelper = DownloadNotificationHelper(this)
        super.onCreate()
        Log.d("CacheService", "Service created")
    }

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * START_REDELIVER_INTENT asks the system to restart the service with its last intent if it is
     * killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_REDELIVER_INTENT

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d("CacheService", "Service task removed")
        // The data is wiped only if a download was active and the required cache is still empty,
        // meaning nothing usable was kept.
        stopDownload(
            active &&
                CacheHolder.instance!!.cacheManager.computeCacheStatus(DownloadMode.REQUIRED, true) == CacheType.EMPTY
        )
        logoutManager.cancelAll()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        Log.d("CacheService", "Service destroyed")
        stopDownload(
            active &&
                CacheHolder.instance!!.cacheManager.computeCacheStatus(DownloadMode.REQUIRED, true) == CacheType.EMPTY
        )
        logoutManager.cancelAll()
        // Cancelling the scope ends any post-process coroutine for good. The service cannot reuse
        // it after this.
        coroutineScope.scope.cancel()
        super.onDestroy()
    }

    /**
     * Lets the report handle itself, then turns the existing notification into a persistent,
     * dismissible "download failed" message under id 1.
     */
    override fun onError(error: ErrorEvent.Report) {
        error.handle()
        val helper = notificationHelper!!
        helper.persistent = true
        synchronized(helper) {
            if (helper.builder != null) {
                helper.builder!!.setContentTitle(ScreenHelpers.getString(this, R.string.download_failed))
                    .setContentText("")
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setOngoing(false)
                helper.manager(this).notify(1, helper.builder!!.build())
            }
        }
    }
}
