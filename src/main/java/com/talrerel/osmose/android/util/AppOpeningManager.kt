/*
 * Drives app launch. Attaching an activity restores any deep link saved by an earlier attach from
 * preferences, starts the AR support check, and initialises a Branch session alongside a timeout
 * job. Whichever of the Branch result and the timeout arrives first is recorded and persisted.
 * continueStartup then waits until the session, the deep link and the AR check are all done before
 * choosing what to open: a catalog loader, a configurator launch fed by fetchFurniture's Rx
 * pipeline, the home screen, or an error. detach cancels pending tasks, jobs and handler messages
 * and drops the activity reference.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.internal.common.android.permissions.checks.ActivityLauncher
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import app.exception.InitException
import app.exception.WrappedException
import app.base.HomeNavigationActivity
import app.internal.configurator.android.opening.ArSupport
import app.internal.configurator.android.opening.BranchCallback
import app.project.ui.CatalogLoaderTask
import app.internal.configurator.android.opening.ConfiguratorLaunchTask
import app.project.ui.DeepLinkTimeoutLauncher
import app.project.ui.ErrorHandler
import app.internal.configurator.android.opening.FurnitureConfiguratorTask
import app.internal.configurator.android.opening.StartScreen
import core.datalayer.DataCache
import app.internal.configurator.core.datalayer.access.CatalogSource
import app.internal.configurator.core.datalayer.access.ReferencesSource
import app.internal.configurator.core.datalayer.errors.ProductNotFoundException
import core.datalayer.local.PreferencesData
import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink
import app.base.shared.model.logic.errors.ErrorEvent
import app.analytics2.AppController
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.CancelAllJobs
import app.internal.configurator.core.services.util.JobScheduler
import app.internal.configurator.core.services.util.ModeResolver
import app.internal.configurator.core.services.util.PreferencesWriter
import app.internal.configurator.core.services.util.ProjectLauncher
import app.internal.configurator.core.services.util.TaskRunner
import app.internal.configurator.core.services.util.TimeoutJob
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.branch.referral.Branch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Observes the attached activity's lifecycle only so that onResume can resume a pending AR check;
 * the state below is reset by each attach call.
 */
class AppOpeningManager : DefaultLifecycleObserver {

    constructor()

    /**
     * Only matters when no deep link URI is known: APP_START runs the normal start, while
     * DEEP_LINK fails with the recorded error.
     */
    enum class OpeningOrigin {
        APP_START,
        DEEP_LINK
    }

    /**
     * Set by attach and cleared by detach; every step that needs a context reads it again and
     * stops or skips work when it is null.
     */
    var linkedActivity: FragmentActivity? = null
    /**
     * One of the three gates checked by continueStartup; attach resets it to false and no method
     * here sets it to true.
     */
    var sessionStarted: Boolean = false
    /**
     * Set once a Branch result or the timeout has been handled, or restored from preferences by
     * attach.
     */
    var deepLinkReceived: Boolean = false
    /**
     * Becomes true once continueStartup has passed its permission step, so a later call goes
     * straight to launching.
     */
    var arReady: Boolean = false
    /**
     * Holds the Branch result, or the value persisted by a previous attach; null means no link,
     * and an empty stored string is mapped back to null.
     */
    var deepLinkUri: String? = null
    /**
     * Kept so a DEEP_LINK origin with no URI can report why the link failed.
     */
    var deepLinkError: Throwable? = null
    /**
     * Makes onDeepLinkTimeout act only once per attach, whichever of the Branch callback and the
     * timeout job calls it first.
     */
    private var deepLinkHandled: Boolean = false
    val arSupport: ArSupport
    /**
     * Not posted to here; detach only clears any pending callbacks and messages on it.
     */
    val handler: Handler = Handler()

    /**
     * Default origin until attach supplies the real one.
     */
    var origin: OpeningOrigin = OpeningOrigin.APP_START
    val deepLinkCallback: DeepLinkCallback
    val taskRunner: TaskRunner
    val jobScheduler: JobScheduler

    /**
     * The callback, runner and scheduler are created once and reused across attach and detach
     * cycles; ArSupport gets this manager as its owner.
     */
    init {
        deepLinkCallback = DeepLinkCallback()

        taskRunner = TaskRunner()

        // Jobs run in a main-thread coroutine scope, so the timeout job and its cancellation
        // happen on the UI thread.
        this.jobScheduler = JobScheduler(MainScope())
        arSupport = ArSupport(this)
    }

    /** Launches deep link process. */
    fun attach(activity: FragmentActivity, origin: OpeningOrigin) {
        // Must be set before the AR check and handleDeepLink, which both read the activity through
        // this field.
        linkedActivity = activity
        // Registers for onResume so an AR check left pending by a permission or install screen can
        // resume.
        activity.lifecycle.addObserver(this)

        //
        // 0. Init
        //
        this.origin = origin
        // Resets every flag so that a second attach does not reuse gates already passed by an
        // earlier session.
        sessionStarted = false
        deepLinkReceived = false
        arReady = false
        arSupport.pending = false
        arSupport.resumed = false
        arSupport.arSupported = false
        arSupport.arInstalled = false
        deepLinkUri = null
        deepLinkHandled = false

        // Restores a link saved by onDeepLinkTimeout before the activity was recreated;
        // continueStartup clears both keys once it launches.
        deepLinkUri = PreferencesStore.getString(activity, "DEEP_LINK_URI")
        // onDeepLinkTimeout stores an empty string when there is no link, so empty is read back as
        // no link.
        if (deepLinkUri != null && deepLinkUri!!.isEmpty()) {
            deepLinkUri = null
        }
        deepLinkReceived =
            PreferencesStore.getBoolean(activity, "DEEP_LINK_RECEIVED")

        //
        // 0. AR Support check
        //
        val arActivity = arSupport.manager.linkedActivity!!
        // When ARCore support is disabled by resource, the check is skipped: AR is marked
        // unsupported and not installed, reported as unknown, and finished at once.
        if (arActivity.resources.getBoolean(R.bool.enable_arcore_support)) {
            arSupport.startCheck()
        } else {
            arSupport.arSupported = false
            arSupport.arInstalled = false
            // Marked pending before finishCheck, following the same state order as a real check.
            arSupport.pending = true
            AnalyticsEvents.reportMarkerlessSupport(EventSink.SupportStatus.UNKNOWN)
            arSupport.finishCheck()
        }

        //
        // 2. Launch deep link process
        //
        handleDeepLink(deepLinkCallback)
    }

    /** Safely terminate any connected processes to this [Activity]. */
    fun detach() {
        // Teardown order: stop queued tasks and jobs first so none of them fires against an
        // activity that is about to be released.
        taskRunner.cancelAll()
        jobScheduler.schedule(CancelAllJobs)
        val activity = linkedActivity

        if (activity != null) {
            val lifecycle = activity.lifecycle
            lifecycle.removeObserver(this)
        }
        // Passing null removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null)

        // Clearing the reference makes continueStartup and onDeepLinkTimeout's persistence step
        // no-ops if late results arrive.
        linkedActivity = null
    }

    /**
     * Tries to download the furniture specified in the arguments.
     *
     * @param catalogId Provides the Catalog the furniture was found in.
     * @param furnitureId  Provides the furniture id (preferred)
     * @param furnitureRef Provides the furniture reference (only when no furniture id is provided)
     *
     * @return A non null furniture, unless an exception occurred.
     */
    fun fetchFurniture(
        catalogId: Long,
        furnitureId: Long?,
        furnitureRef: String?
    ): Single<Furniture> {
        // Either identifier is enough; the id is preferred and the reference is used only when the
        // id is null.
        require(furnitureId != null || furnitureRef != null) { "Cannot get furniture without info" }

        val activity = linkedActivity
        // Uses the localized wrong-link message when an activity is attached, or a fixed English
        // fallback after detach.
        val errorMsg = if (activity != null) ScreenHelpers.getString(activity, R.string.error_wrong_link) else "Wrong link"

        val observableCatalog =
            CatalogSource(DataCache.instance.getCatalogs(), catalogId)
        // Emits the catalog with the given id on the computation scheduler. An empty catalog
        // stream becomes a WrappedException, and the catalog is mapped to its furniture stream. An
        // empty furniture stream becomes a ProductNotFoundException, and singleOrError then
        // requires exactly one furniture. The result is delivered on the main thread.
        return Flowable.create(observableCatalog, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .switchIfEmpty(CatalogErrorPublisher(errorMsg, catalogId))
            .flatMap(
                FurnitureFlowableMapper(
                    furnitureId,
                    furnitureRef
                )
            )
            .switchIfEmpty(FurnitureErrorPublisher(furnitureId, furnitureRef, errorMsg))
            .singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Decides what QR code value, if any, to pass to Branch, or ends the deep link phase at once
     * when there is no activity or Branch is disabled.
     */
    private fun handleDeepLink(callback: DeepLinkCallback) {

        //
        // 0. Check input data
        //
        val activity = linkedActivity
        // Without an activity, the deep link phase is closed with an error so continueStartup can
        // still be reached.
        if (activity == null) {
            onDeepLinkTimeout(null, NullPointerException("No linked activity in deep link manager."))
            return
        }

        // With Branch disabled, the phase is closed immediately with no link and no error, so
        // startup continues without a timeout.
        if (!activity.resources.getBoolean(R.bool.is_branch_enabled)) {
            onDeepLinkTimeout(null, null)
            return
        }

        //
        // 1. Load deep link characteristics
        //
        // Check if the activity was opened by link (deep link inside the Branch prefix)
        val isAppLink = activity.javaClass == LinkActivity::class.java

        // Starts as the raw intent data when opened through LinkActivity; it stays raw if decoding
        // fails.
        var branchQrCode: String? = null
        if (isAppLink) {
            val deepLinkUriData = activity.intent.dataString
            branchQrCode = deepLinkUriData
            // Only data containing the Branch deep link path marker is decoded and trimmed; other
            // LinkActivity data is passed on unchanged.
            if (deepLinkUriData != null && deepLinkUriData.contains("\$deeplink_path")) {
                val splitDeepLinkUri: String
                try {
                    splitDeepLinkUri = URLDecoder.decode(deepLinkUriData, "UTF-8")
                    // The marker is searched for again in the decoded text, because decoding may
                    // change positions or remove it, in which case the value becomes null.
                    var startLookAt = splitDeepLinkUri.indexOf("\$deeplink_path")
                    if (startLookAt != -1) {
                        // Skips the marker plus two characters. For example, "$deeplink_path=/abc"
                        // yields "abc". coerceAtMost keeps substring in range when the marker ends
                        // the string.
                        startLookAt += "\$deeplink_path".length + 2
                        branchQrCode = splitDeepLinkUri.substring(startLookAt.coerceAtMost(splitDeepLinkUri.length))
                    } else {
                        branchQrCode = null
                    }
                } catch (e: UnsupportedEncodingException) {
                    // A decoding failure is reported but is not fatal; the raw data string is kept
                    // as the QR code.
                    AppController.implementation.reportError(e, true)
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    AppController.implementation.reportError(e, true)
                    e.printStackTrace()
                }

            }
        }
        // Fallback for any activity: intent data that starts with the configured QR code protocol
        // string is used as is.
        if (branchQrCode == null) {
            val deepLinkUri = activity.intent.dataString
            if (deepLinkUri != null && deepLinkUri.startsWith(
                    ScreenHelpers.getString(
                        activity, R.string.qr_code_protocol
                    )
                )
            ) {
                branchQrCode = deepLinkUri
            }
        }

        //
        // 2. Launch branch task
        //
        this.receiveBranch(branchQrCode, callback, activity)
    }

    /**
     * Starts the Branch session and the timeout race; both sides receive the same callback and end
     * in onDeepLinkTimeout.
     */
    private fun receiveBranch(
        branchQrCode: String?,
        callback: DeepLinkCallback,
        activity: FragmentActivity
    ) {
        val branch = Branch.getInstance()

        // When tracking is disabled, the Branch instance's session state is forced back to
        // uninitialised before the session builder runs.
        if (branch.isTrackingDisabled) {
            branch.initState = Branch.SESSION_STATE.UNINITIALISED
        }

        val uri = activity.intent.data
        // The intent's URI is passed both to the session and to BranchCallback along with the QR
        // code value.
        Branch.sessionBuilder(activity)
            .withData(uri)
            .withCallback(BranchCallback(branchQrCode, uri, activity, callback))
            .init()

        // Scheduled under a fixed id so onDeepLinkTimeout can cancel it once the Branch result
        // arrives first.
        jobScheduler.schedule(
            TimeoutJob(
                jobScheduler, DEEP_LINK_TIMEOUT_JOB,
                DeepLinkTimeoutLauncher(callback)
            )
        )
    }


    /**
     * Single handler for the Branch result, the timeout and the early-exit paths of
     * handleDeepLink, despite its name.
     */
    private fun onDeepLinkTimeout(deepLinkUri: String?, error: Throwable?) {
        // Only the first of the Branch result and the timeout is handled.
        if (deepLinkHandled) {
            return
        }
        // Set before any other work, so a second caller, such as the timeout racing the Branch
        // callback, returns at the guard.
        deepLinkHandled = true
        // Cancels the pending timeout when the Branch result wins; harmless when the timeout
        // itself is the caller.
        jobScheduler.cancel(DEEP_LINK_TIMEOUT_JOB)

        this.deepLinkReceived = true
        // A null result keeps any link already restored from preferences by attach.
        if (deepLinkUri != null) {
            this.deepLinkUri = deepLinkUri
        }
        this.deepLinkError = error

        // if the shutdown is too early, the linked activity may be null
        linkedActivity?.let {
            // Persists the outcome so that a recreated activity's attach can pick it up before
            // continueStartup clears it.
            PreferencesStore.putString(it, "DEEP_LINK_URI", deepLinkUri ?: "")
            PreferencesStore.putBoolean(
                it, "DEEP_LINK_RECEIVED",
                deepLinkReceived
            )
        }

        // This may be one of several calls; continueStartup proceeds only once its other gates are
        // also satisfied.
        continueStartup()
    }

    /**
     * Public so that the session and AR check can retry it; each call re-evaluates the gates and
     * does nothing until all pass.
     */
    fun continueStartup() {
        // 3 conditions must be true : session is started, deep link received, markerless check done
        val activity = linkedActivity ?: return
        // All three must hold. For example, a link received before the AR check has resumed just
        // returns, and a later call finishes the work.
        if (!sessionStarted || !deepLinkReceived || !arSupport.resumed) {
            return
        }

        // if AR is needed and the activity has just been resumed, on recheck AR
        if (!arReady) {
            // Marks the permission step passed and re-enters, so the next call skips this block
            // and launches.
            val arning: () -> Unit = {
                arReady = true // put to true to avoid looping
                continueStartup()
            }
            // Home and link-without-permission modes continue at once. Configurator and
            // furniture-link modes wait until ActivityLauncher.check returns true; otherwise this
            // call ends and a later one must retry.
            when (getStartMode(activity, deepLinkUri)) {
                StartMode.DEEP_LINK_NO_PERMISSION, StartMode.HOME -> arning()
                StartMode.CONFIGURATOR, StartMode.DEEP_LINK_WITH_PERMISSION ->
                    if (ActivityLauncher.check(activity, null)) {
                        arning()
                    }
            }
            return
        }

        // A build may require AR: if the stored 3D modes lack AR, the user is told and the
        // activity closes without launching.
        if (activity.resources.getBoolean(R.bool.ar_required_for_app_start)) {
            val modes = PreferencesStore.getModes(activity)
            if (!modes.contains(Mode3d.AR)) {
                Toast.makeText(
                    activity,
                    R.string.ar_required_cannot_start,
                    Toast.LENGTH_LONG
                ).show()
                activity.finish()
                return
            }
        }

        //
        // 5. Launch first activity depending on deep link path
        //

        PreferencesStore.putString(activity, "DEEP_LINK_URI", "")
        // Cleared before launching so that a later attach does not replay the same link.
        PreferencesStore
            .putBoolean(
                activity,
                "DEEP_LINK_RECEIVED",
                false
            )

        val deepLinkUri = deepLinkUri
        // Reads the local copy taken above, so the dispatch below works on one stable value.
        if (deepLinkUri != null) {
            val linkedActivity = this.linkedActivity ?: return
            // Unknown types, missing or non-numeric ids, or a home link in a build without app
            // navigation all end in failWithError with the wrong-link message.
            when (parseDeepLinkType(deepLinkUri)) {
                DeepLinkType.NOT_RECOGNIZED -> failWithError(
                    InitException(ScreenHelpers.getString(linkedActivity, R.string.error_wrong_link))
                )
                // Needs a numeric categoryId; for example "categoryId=abc" gives null and fails.
                DeepLinkType.CATEGORY_OPENING -> {
                    val categoryId = extractLongParam(deepLinkUri, "categoryId")
                    if (categoryId == null) {
                        failWithError(
                            InitException(ScreenHelpers.getString(linkedActivity, R.string.error_wrong_link))
                        )
                        return
                    }
                    // Every opening task is posted under the same name on the shared runner, which
                    // detach cancels.
                    taskRunner.post(
                        "AndroidConfiguratorOpener",
                        CatalogLoaderTask(this, categoryId)
                    )
                }
                // Opens the product datasheet. It needs catalogId plus furnitureId or
                // furnitureRef, and the Single is handed to the task unsubscribed.
                DeepLinkType.DATASHEET_OPENING -> {
                    val catalogId = extractLongParam(deepLinkUri, "catalogId")
                    val furnitureId = extractLongParam(deepLinkUri, "furnitureId")
                    val furnitureRef = getQueryParam(deepLinkUri, "furnitureRef")
                    // For example, "catalogId=3&furnitureRef=X1" passes with a null furnitureId,
                    // and fetchFurniture then looks X1 up by reference in catalog 3.
                    if (catalogId != null && (furnitureId != null || furnitureRef != null)) {
                        val observable = fetchFurniture(catalogId, furnitureId, furnitureRef)

                        taskRunner.post(
                            "AndroidConfiguratorOpener",
                            ConfiguratorLaunchTask(this, observable)
                        )
                        return
                    }
                    failWithError(InitException(ScreenHelpers.getString(linkedActivity, R.string.error_wrong_link)))
                }
                // Same parameter rules as the datasheet case, and it additionally stores the
                // external token for the configurator.
                DeepLinkType.FURNITURE_OPENING -> {
                    val catalogId = extractLongParam(deepLinkUri, "catalogId")
                    val furnitureId = extractLongParam(deepLinkUri, "furnitureId")
                    val furnitureRef = getQueryParam(deepLinkUri, "furnitureRef")
                    if (catalogId != null && (furnitureId != null || furnitureRef != null)) {
                        val externalTokenId =
                            getQueryParam(deepLinkUri, "external_token_id")

                        // An empty value is written when the link has no token, so a token from an
                        // earlier link is not reused.
                        if (externalTokenId == null) {
                            PreferencesStore.putString(
                                linkedActivity,
                                "EXTERNAL_TOKEN_ID", ""
                            )
                        } else {
                            PreferencesStore.putString(
                                linkedActivity,
                                "EXTERNAL_TOKEN_ID", externalTokenId
                            )
                        }

                        val observable = fetchFurniture(catalogId, furnitureId, furnitureRef)

                        taskRunner.post(
                            "AndroidConfiguratorOpener",
                            FurnitureConfiguratorTask(this, observable)
                        )
                        return
                    }
                    failWithError(InitException(ScreenHelpers.getString(linkedActivity, R.string.error_wrong_link)))
                }
                // Apps built without navigation have no home screen to open, so this link type is
                // rejected there.
                DeepLinkType.HOME_OPENING -> if (linkedActivity.resources.getBoolean(R.bool.no_app_navigation)) {
                    failWithError(InitException(ScreenHelpers.getString(linkedActivity, R.string.error_wrong_link)))
                } else {
                    this.linkedActivity?.let { launchFromLink(it) }
                }
            }
        } else {
            // no deep link
            when (origin) {
                OpeningOrigin.APP_START ->

                    if (ErrorHandler.enabled) {
                        // When ErrorHandler is enabled, it takes over the default start screen
                        // instead of the normal launch.
                        ErrorHandler.run(
                            taskRunner,
                            StartScreen.DEFAULT,
                            null,
                            activity
                        )
                    } else {
                        // Normal start: report the start action and apply stored preferences
                        // before opening the first screen.
                        AnalyticsEvents.reportAction(EventSink.UserAction.START)

                        // Assumes the data cache is initialised; a null instance throws here.
                        val data = DataCache.instance!!.getData(
                            DataCache.DataLayerType.PREFERENCES
                        ) as PreferencesData
                        PreferencesWriter.invoke(data)

                        launchFromLink(activity)

                        // Applies a fade to the transition started by launchFromLink.
                        activity.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )

                        // if it is not in test mode, finish the welcome activity
                        if (!TalrerelApplication.isTestMode()) {
                            activity.finish()
                        }
                    }
                // The app was opened for a link that never arrived, so the stored Branch error, or
                // a generic one, is shown.
                OpeningOrigin.DEEP_LINK -> failWithError(deepLinkError ?: NullPointerException("No deep link to open ! "))
            }
        }
    }

    /**
     * Reports silently, then shows the error and closes the activity; without an attached
     * activity, only the report happens.
     */
    fun failWithError(throwable: Throwable) {
        ErrorEvent(ErrorEvent.ErrorLevel.SILENT, throwable, null).report()

        // The dialog or message is posted to the UI thread and finish is called right after, so
        // the error display does not depend on this activity staying open.
        linkedActivity?.let {
            it.runOnUiThread(
                ShowErrorTask(
                    it,
                    throwable
                )
            )
            it.finish()
        }
    }

    // *******************
    // *** LIFECYCLE ***
    // *******************

    override fun onResume(owner: LifecycleOwner) {
        // resume the AR recheck if it is needed
        if (arSupport.pending && !arSupport.resumed) {
            // Resumes only a check still waiting to continue, which avoids repeating one that
            // already resumed.
            arSupport.resumeCheck()
        }
    }

    // **** inner classes

    enum class DeepLinkType(val uriValue: String) {
        /**
         * uriValue is matched without case against the deepLinkType parameter; "default" therefore
         * also maps here.
         */
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"),
        FURNITURE_OPENING("furniture_opening"),
        HOME_OPENING("home_opening")
    }

    /**
     * Decides whether continueStartup needs the ActivityLauncher check, and what launchFromLink
     * opens.
     */
    enum class StartMode {
        // start with the default configurator
        CONFIGURATOR,
        // start with the deep link flow
        DEEP_LINK_NO_PERMISSION,
        // start with the deep link flow
        DEEP_LINK_WITH_PERMISSION,
        // start with the home screen
        HOME
    }

    // callbacks in the Branch flow.
    inner class DeepLinkCallback {

        /**
         * Forwards to the shared handler, which ignores every call after the first.
         */
        fun onResult(deepLinkUri: String?, error: Throwable?) {
            onDeepLinkTimeout(deepLinkUri, error)
        }
    }

    /**
     * Maps the found catalog to its furniture stream. An id lookup goes straight to the furniture
     * cache and does not use the catalog; a reference lookup is scoped to the catalog's id.
     */
    private class FurnitureFlowableMapper(
        private val furnitureId: Long?,
        private val furnitureRef: String?
    ) : Function<Catalog, Flowable<Furniture>> {

        override fun apply(catalog: Catalog): Flowable<Furniture> {
            val furnitures: Flowable<Furniture>
            // The id takes precedence when both id and reference are given.
            if (furnitureId != null) {
                furnitures =
                        DataCache.instance.getFurnitures().byIds(listOf(furnitureId))
            } else if (furnitureRef != null) {
                // Reference lookups run on the computation scheduler like the catalog source.
                furnitures = Flowable.create(
                    ReferencesSource(
                        DataCache.instance.getFurnitures(),
                        listOf(furnitureRef),
                        catalog.id()
                    ),
                    BackpressureStrategy.BUFFER
                )
                    .subscribeOn(Schedulers.computation())
            } else {
                throw IllegalArgumentException("Cannot get furniture without info")
            }
            return furnitures
        }
    }

    /**
     * Used as the fallback for an empty catalog stream; it fails at subscription with the user
     * message wrapping the missing id.
     */
    private class CatalogErrorPublisher(
        private val errorMsg: String,
        private val catalogId: Long
    ) : Publisher<Catalog> {

        /**
         * Emits only an error; no catalog is ever produced.
         */
        override fun subscribe(downstream: Subscriber<in Catalog>) {
            downstream.onError(
                WrappedException(
                    errorMsg, IllegalArgumentException(
                        "Catalog id not found $catalogId"
                    )
                )
            )
        }
    }

    /**
     * Fallback for an empty furniture stream; the detail names whichever identifier was used,
     * checking the id first.
     */
    private class FurnitureErrorPublisher internal constructor(
        private val furnitureId: Long?,
        private val furnitureRef: String?,
        private val errorMsg: String
    ) : Publisher<Furniture> {

        override fun subscribe(downstream: Subscriber<in Furniture>) {
            // For example, a null id and ref "X1" give "No product with ref X1".
            val block = "No product with " + when {
                furnitureId != null -> "id $furnitureId"
                furnitureRef != null -> "ref $furnitureRef"
                else -> "no information"
            }
            downstream.onError(
                ProductNotFoundException(
                    errorMsg,
                    IllegalArgumentException(
                        block
                    )
                )
            )
        }
    }

    /**
     * Parsing and launch helpers that need no manager state, so other classes can call them
     * statically.
     */
    companion object {

        /** Id for the job needed to manage deep link timeout.  */
        private const val DEEP_LINK_TIMEOUT_JOB = "DEEP_LINK_TIMEOUT_JOB"

        /**
         * A missing or empty deepLinkType, or one matching no uriValue, yields NOT_RECOGNIZED.
         */
        fun parseDeepLinkType(uri: String): DeepLinkType {
            val str = getQueryParam(uri, "deepLinkType") ?: return DeepLinkType.NOT_RECOGNIZED

            if (str.isNotEmpty()) {
                for (dlType in DeepLinkType.values()) {
                    if (dlType.uriValue.equals(str, ignoreCase = true)) {
                        return dlType
                    }
                }
            }
            return DeepLinkType.NOT_RECOGNIZED
        }

        /**
         * Returns null for a missing or non-numeric value, such as "12abc"; callers treat null as
         * a wrong link.
         */
        private fun extractLongParam(uri: String, parameter: String): Long? {
            val str = getQueryParam(uri, parameter)
            if (str != null) {
                try {
                    return java.lang.Long.parseLong(str)
                } catch (ignored: NumberFormatException) {

                }

            }
            return null
        }

        /**
         * Finds the first occurrence of the name anywhere in the string, not only at a parameter
         * boundary, then skips the name and one separator and stops at the next '&'.
         */
        fun getQueryParam(uri: String, parameter: String): String? {
            val pos = uri.indexOf(parameter)
            if (pos == -1) {
                return null
            }
            // For example, "a?catalogId=12&x=1" gives "12". A value that is empty and last gives
            // null. A trailing name with no separator is clamped to an empty remainder, which also
            // gives null.
            val queryValue = uri.substring((pos + parameter.length + 1).coerceAtMost(uri.length))
            // params are separated by &
            return queryValue.split("&".toRegex())
                .dropLastWhile { it.isEmpty() }
                .firstOrNull()
        }

        /**
         * Start the main process in the app (sending a new intent in 'activity').
         *
         * @param activity The caller Activity
         */
        fun launchFromLink(activity: Activity) {
            // Test runs delegate launching to the test hook, which must be set in test mode.
            if (TalrerelApplication.isTestMode()) {
                TalrerelApplication.testHook!!.launch(activity)
                return
            }

            // Called without a link, so the mode can only be CONFIGURATOR or HOME here.
            val startMode = getStartMode(activity, null)
            when (startMode) {
                StartMode.CONFIGURATOR -> {
                    // find the last worked catalog
                    val catalogs = DataCache.instance.getCatalogs()
                    val catalog = catalogs.findCurrent(false)
                    // With no current catalog, the configurator opens in viewer mode; otherwise
                    // the mode comes from the catalog.
                    val mode = if (catalog == null) Mode3d.VIEWER else ModeResolver.modeOf(catalog)

                    val request = ProjectRequest()
                    request.loadType = ProjectRequest.LoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                    request.mode = mode

                    ProjectLauncher.launch(request)
                }
                StartMode.DEEP_LINK_NO_PERMISSION, StartMode.DEEP_LINK_WITH_PERMISSION, StartMode.HOME -> {
                    val homeIntent = HomeNavigationActivity.getHomeIntent(activity)
                    // CLEAR_TOP brings an existing home activity to the top instead of stacking
                    // another copy.
                    homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                    // LinkActivity.launch receives the home intent before it is started from the
                    // calling activity.
                    LinkActivity.launch(activity, homeIntent)
                    activity.startActivity(homeIntent)
                }
                else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
            }
        }

        /**
         * A link decides the mode alone: for example, "deepLinkType=furniture_opening" gives
         * DEEP_LINK_WITH_PERMISSION, and any other link gives DEEP_LINK_NO_PERMISSION.
         */
        fun getStartMode(context: Context?, deepLinkUri: String?): StartMode {
            if (deepLinkUri != null) {
                return if (parseDeepLinkType(deepLinkUri) === DeepLinkType.FURNITURE_OPENING) {
                    StartMode.DEEP_LINK_WITH_PERMISSION
                } else StartMode.DEEP_LINK_NO_PERMISSION
            }
            // Without a link, a non-null context is required to read the navigation flag.
            if (context!!.resources.getBoolean(R.bool.no_app_navigation)) {
                return StartMode.CONFIGURATOR
            }
            return StartMode.HOME
        }
    }
}
