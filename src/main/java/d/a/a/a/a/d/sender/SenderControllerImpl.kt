/*
 * Runs a multi-step cart sending process and builds the mail or printable content that goes with
 * it. `sendCart` and `sendDirectly` store the recap views and start one of two `ProcessManager`
 * instances, keyed by `ProcessManagerKey`. Each `Step` they return goes to `runStep`, which
 * dispatches on the step's ordinal to open connectors, dialogs, the printer, a mail client or web
 * views. Dialog and form callbacks come back through `onFormResult`, `advanceProcess` and
 * `cancelProcess`, so a process moves on only when the user or another screen answers.
 * `initialize` must run before any send, because `getManager` dereferences the map it fills.
 * Manager state is written to and read from the instance-state bundle.
 */
package d.a.a.a.a.d.sender

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import androidx.fragment.app.Fragment
import app.client.common.security.credentials.CredentialStore
import app.client.main.android.contracts.callbacks.FormCallback
import app.callbacks.PasswordCallback
import app.client.main.android.contracts.controllers.SenderController
import app.client.main.android.contracts.controllers.instance.InstanceKey
import app.project.ui.UrlOpener
import app.project.ui.MailSender
import app.client.main.android.helpers.Network
import app.client.main.android.helpers.OutputFiles
import app.client.main.android.managers.process.ProcessManager
import app.ui.dialogs.ConfirmationDialog
import app.ui.dialogs.QuestionDialog
import app.client.main.android.ui.common.dialogs.ConnectorDialog
import app.client.main.android.ui.common.dialogs.InfoDialog
import app.ui.dialogs.PasswordDialog
import app.client.main.android.ui.common.dialogs.PhoneAndStoreDialog
import app.client.main.android.ui.controllers.BaseController
import core.datalayer.DataCache
import core.datalayer.format.DateFormats
import app.client.main.shared.domain.errors.ConnectorUrlLog
import app.base.shared.model.logic.errors.ErrorEvent
import app.client.main.shared.domain.errors.LogLinesWriter
import com.app.shared.core.controller.controllers.quote.QuoteController
import app.client.main.shared.domain.generation.export.RecapViewJsonWriter
import app.client.main.shared.domain.generation.mail.CartContentGenerator
import app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl
import app.client.main.shared.domain.generation.settings.SenderVersion
import app.client.main.shared.domain.interactions.CartInteractions
import app.client.main.shared.domain.services.Analytics
import app.client.main.shared.domain.services.Services
import app.client.main.shared.domain.services.Tracking
import app.client.main.shared.files.LocalFiles
import app.client.main.shared.utils.BaseUtils
import app.project.ui.HtmlUtils
import app.client.main.shared.utils.json.JsonWriter
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.common.base.Joiner
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.utils.PriceUtils
import printing.pdf.HtmlPrinter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Date
import java.util.LinkedHashSet
import kotlin.properties.Delegates

/**
 * Implements `SenderController`, `PasswordCallback` and `FormCallback`, so it both drives the
 * sending process and receives the answers of the dialogs it opens. All per-process state lives in
 * the `ProcessManager` instances, while `recapViews` and `formResults` are shared by both process
 * keys.
 */
class SenderControllerImpl(
    instanceKey: InstanceKey
) : BaseController(instanceKey), SenderController, PasswordCallback, FormCallback {

    /**
     * Built with this controller. Steps 0 and 9 use it to open connector screens for a given key
     * and step, and `onStart` hands it back to a restored connector dialog.
     */
    private val navigator = SenderNavigator(this)

    /**
     * Performs the cart removal when the user accepts the empty-cart question, and is dismissed by
     * `dismissDialogs`.
     */
    private val dialogHelper = CartInteractions()

    /**
     * Holds one manager per `ProcessManagerKey` and is filled only by `initialize`. `getManager`
     * uses `!!`, so any send, form result or restore that reaches it before `initialize` throws
     * `NullPointerException`.
     */
    private val processManagers = mutableMapOf<ProcessManagerKey, ProcessManager>()
    /**
     * The `notNull` delegate throws `IllegalStateException` if read before `initialize` sets it.
     * Step 8 uses it as the container id for the cart web view fragment.
     */
    private var layoutIdForViews: Int by Delegates.notNull()
    /**
     * Handles the answer to the empty-cart question shown after the mail client returns. The
     * positive button removes the cart and then clears the waiting flags, and the negative button
     * only clears them. Either way `hasPendingRequest` becomes false, so `onStart` and `onResume`
     * stop showing the question again.
     */
    private val emptyCartListener: (DialogInterface, Int) -> Unit = { _: DialogInterface, which: Int ->
        when (which) {
            // Clearing the flags after the removal request means a recreation during removal still
            // sees the pending request. Without the clear, the question would reappear on every
            // resume.
            DialogInterface.BUTTON_POSITIVE -> {
                dialogHelper.perform(CartAction.REMOVE) { }
                clearWaitingFlags()
            }
            DialogInterface.BUTTON_NEGATIVE -> clearWaitingFlags()
            else -> Log.i("ShopCartFragment", "Empty dialog button not handled.")
        }
    }
    /**
     * Filled per key in `initialize`, so a dialog bound with `bindDialogListeners` cancels only
     * the process that opened it.
     */
    private val negativeClickListeners = mutableMapOf<ProcessManagerKey, (DialogInterface, Int) -> Unit>()
    /**
     * Dismissing a bound dialog cancels its process, which calls that process's error callback
     * once and drops its success callback.
     */
    private val dismissListeners = mutableMapOf<ProcessManagerKey, (DialogInterface) -> Unit>()

    /**
     * Used only by the empty-cart dialog. Dismissing it clears the waiting flag of every manager,
     * not only the one that mailed.
     */
    private val dismissListener: (DialogInterface) -> Unit = { _: DialogInterface ->
        clearWaitingFlags()
    }

    /**
     * Results supplied from outside through `setFormResults`. When non-null, step 5 feeds them
     * straight to `onFormResult` instead of asking the user.
     */
    private var formResults: SenderFormResult? = null
    /**
     * Products of the latest send, kept across steps. `toJson` returns null while this is unset,
     * but steps 0 and 7 and `buildEmailContent` read it with `!!` and throw instead.
     */
    private var recapViews: List<ProjectRecapView>? = null

    /**
     * Starts the `CART` process with the globally configured sender version. `start` registers
     * both callbacks on the manager and returns the first step, which `runStep` executes at once.
     */
    override fun sendCart(
        products: List<ProjectRecapView>,
        onFailed: () -> Unit,
        onSucceeded: () -> Unit
    ) {
        recapViews = products
        val manager = getManager(ProcessManagerKey.CART)
        val cartSendingParameters = Services.senderVersion()
        runStep(
            manager.start(cartSendingParameters, onFailed, onSucceeded),
            ProcessManagerKey.CART
        )
    }

    /**
     * Same path as `sendCart`, but the caller chooses the sender version and the `DIRECT_SEND` key
     * is used. That key's `emptyCartOptionOnMailReturn` is false, so mailing from this process
     * never triggers the empty-cart question.
     */
    override fun sendDirectly(
        products: List<ProjectRecapView>,
        senderVersion: SenderVersion,
        onFailure: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        recapViews = products
        val processManagerKey = ProcessManagerKey.DIRECT_SEND
        runStep(
            getManager(processManagerKey).start(senderVersion, onFailure, onSuccess),
            processManagerKey
        )
    }

    /**
     * Stores the form results in the process manager and moves it to its next step.
     */
    override fun onFormResult(processManagerKey: Any, results: SenderFormResult) {
        // The key arrives untyped from the form; any value that is not a `ProcessManagerKey` makes
        // this cast throw `ClassCastException`.
        val manager = getManager(processManagerKey as ProcessManagerKey)

        manager.apply {
            // Storing both values before `nextStep` matters. `buildEmailContent` copies
            // `formResult` into the generation info, and `sendMail` uses `storeEmail` as the
            // recipient, falling back to the default address when it is null.
            formResult = results
            storeEmail = results.stringValueOf(SenderFormField.STORE)
        }

        runStep(manager.nextStep(), processManagerKey)
    }

    /**
     * Serialises the stored recap views for export, with optional project photos and an origin
     * field. Reads only the global sender version, never a process manager, so it can run outside
     * any process.
     */
    override fun toJson(): String? {
        var products = recapViews ?: return null
        val jsonSerializer = JsonWriter.create()

        val sendingParameters = Services.senderVersion()
        val onlySalable = sendingParameters.onlyForSalable
        val screenshotType = sendingParameters.screenshotType

        // Filtering happens before grouping for photos, so projects whose items are all unsalable
        // contribute no photo either.
        if (onlySalable) products = products.filter { it.configuration.isAvailableForSale() }

        // Photos are added only when a screenshot type is configured. Projects without a photo
        // path and files that `PhotoBase64Encoder` cannot decode are dropped by the two
        // `mapNotNull` calls. Each remaining Base64 string is passed through the serializer's
        // `escape` before being put in the array.
        if (screenshotType != null) {
            val photos = (Services.projectGateway() as CartContentGeneratorImpl).groupByProject(products)
                .mapNotNull { it.project().photo() }
                .mapNotNull { path: String -> PhotoBase64Encoder(File(path)) }
                .map { jsonSerializer.escape(it) }
            jsonSerializer.putArray("photos", ArrayList(photos))
        }

        jsonSerializer.putObjects("products", products, RecapViewJsonWriter)
        // The origin key is written only for a non-blank configured value, so consumers must treat
        // it as optional.
        if (!ModelConfiguration.externalAnalyticsOrigin.isNullOrBlank()) {
            jsonSerializer.putString("origin", ModelConfiguration.externalAnalyticsOrigin)
        }
        return jsonSerializer.end()
    }

    /** The password dialog of the process [key] accepted the entry. */
    override fun onSettingSelected(key: Any) = advanceProcess(key)

    /**
     * Shared entry point for moving a process on from outside, used here by `onSettingSelected`.
     * The untyped key is cast as in `onFormResult`.
     */
    override fun advanceProcess(processManagerKey: Any) {
        val manager = processManagerKey as ProcessManagerKey
        runStep(getManager(manager).nextStep(), manager)
    }

    /**
     * Both sides map null to an empty string before comparing. For example, with no stored
     * password and an empty entry, "" equals "" and the check returns true.
     */
    override fun matchesCurrentLogin(password: CharSequence?): Boolean =
        CredentialStore.password().orEmpty() == password?.toString().orEmpty()

    /**
     * Each manager writes its fields under keys taken from that manager, and null fields are
     * simply not written. On restore those read back as null, so an unset value stays unset.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        processManagers.values.forEach {
            it.apply {
                storeEmail?.let { x -> outState.putString(storeEmailKey, x) }
                formResult?.let { x -> outState.putSerializable(formResultKey, x) }
                connectorResultUrl?.let { x -> outState.putString(connectorResultKey, x) }
                outState.putInt(stepIndexKey, stepIndex)
                outState.putBoolean(waitingKey, waitingForReturn)
            }
        }
    }

    /**
     * Only managers already present in the map are restored, so `initialize` has to have run
     * before this call. Missing keys fall back to null, step index 0 and not waiting.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            processManagers.values.forEach {
                it.apply {
                    storeEmail = savedInstanceState.getString(storeEmailKey, null)
                    formResult = savedInstanceState.getSerializable(formResultKey) as SenderFormResult?
                    connectorResultUrl = savedInstanceState.getString(connectorResultKey, null)
                    stepIndex = savedInstanceState.getInt(stepIndexKey, 0)
                    waitingForReturn = savedInstanceState.getBoolean(waitingKey, false)
                }
            }
        }
    }

    /**
     * Passing null switches step 5 back to asking through the phone-and-store dialog.
     */
    override fun setFormResults(formResults: SenderFormResult?) {
        this.formResults = formResults
    }

    /**
     * The opening mode and layout id are updated on every call. Managers and listeners are created
     * only while the map is empty, so a repeated call keeps the running processes and their state.
     */
    override fun initialize(openingMode: BaseFragment.OpeningMode, layoutId: Int) {
        setOpeningMode(openingMode)
        layoutIdForViews = layoutId

        if (processManagers.isEmpty()) {
            ProcessManagerKey.values().forEach { processManagerKey: ProcessManagerKey ->
                processManagers[processManagerKey] = ProcessManager(instanceKey)
                // Each lambda captures its own key, which is how a shared dialog type cancels the
                // right process. Only `BUTTON_NEGATIVE` cancels; other results are ignored here.
                negativeClickListeners[processManagerKey] = { _: DialogInterface, which: Int ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        cancelProcess(processManagerKey)
                    }
                }
                dismissListeners[processManagerKey] = { _: DialogInterface -> cancelProcess(processManagerKey) }
            }
        }
        this.initialized = true
    }

    /**
     * Looks up every `DialogTag` in the activity's fragment manager and clears the callbacks of
     * those found, so they no longer call into this controller. The cast assumes each tagged
     * fragment is a `ConfirmationDialog`.
     */
    override fun dismissDialogs() {
        dialogHelper.dismiss()
        enumValues<DialogTag>().forEach {
            (activity!!.supportFragmentManager.findFragmentByTag(it.tag(this)) as ConfirmationDialog?)?.clearCallbacks()
        }
    }

    /**
     * Shows the empty-cart question when a manager is waiting for the return from the mail client
     * and no dialog with that tag exists yet. The tag lookup prevents a second copy when `onStart`
     * has already shown one.
     */
    override fun onResume() {
        if (activity!!.supportFragmentManager
                .findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as QuestionDialog? == null && hasPendingRequest()
        ) {
            val dialog = QuestionDialog.newInstance(
                true,
                ScreenHelpers.getControllerString(this, R.string.empty_cart),
                ScreenHelpers.getControllerString(this, R.string.empty_cart),
                ScreenHelpers.getControllerString(this, R.string.empty)
            )
            dialog.resultCallback = emptyCartListener
            dialog.dismissCallback = dismissListener
            dialog.show(activity!!.supportFragmentManager, DialogTag.EMPTY_AFTER_MAIL.tag(this))
        }
    }

    /**
     * The fragment manager recreates dialogs after a configuration change, but their lambdas and
     * controller references are gone. This reattaches listeners, the navigator and the callbacks
     * for each dialog found by tag. It also shows the empty-cart question if a return is pending
     * and no such dialog exists.
     */
    override fun onStart() {
        val emptyCartDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as QuestionDialog?
        if (emptyCartDialog != null) {
            emptyCartDialog.resultCallback = emptyCartListener
            emptyCartDialog.dismissCallback = dismissListener
        } else if (hasPendingRequest()) {
            val dialog = QuestionDialog.newInstance(
                true,
                ScreenHelpers.getControllerString(this, R.string.empty_cart),
                ScreenHelpers.getControllerString(this, R.string.empty_cart),
                ScreenHelpers.getControllerString(this, R.string.empty)
            )
            dialog.resultCallback = emptyCartListener
            dialog.dismissCallback = dismissListener
            dialog.show(activity!!.supportFragmentManager, DialogTag.EMPTY_AFTER_MAIL.tag(this))
        }

        val connectorDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.CONNECTOR.tag(this)) as ConnectorDialog?
        if (connectorDialog != null) {
            // The key stored in the dialog decides which process its negative button and dismissal
            // cancel.
            bindDialogListeners(connectorDialog, connectorDialog.dialogKey as ProcessManagerKey)
            connectorDialog.navigator = navigator
        }

        val passwordDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.PASSWORD.tag(this)) as PasswordDialog?
        if (passwordDialog != null) {
            bindDialogListeners(passwordDialog, passwordDialog.dialogKey as ProcessManagerKey)
            passwordDialog.controller = this
        }

        val phoneAndStoreDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.PHONE_AND_STORE.tag(this)) as PhoneAndStoreDialog?
        if (phoneAndStoreDialog != null) {
            bindDialogListeners(phoneAndStoreDialog, phoneAndStoreDialog.dialogKey as ProcessManagerKey)
            phoneAndStoreDialog.setCallback(this)
        }
    }

    /**
     * The only action passed to `dialogHelper.perform`, used when the user agrees to empty the
     * cart.
     */
    enum class CartAction {
        REMOVE
    }

    /**
     * Tags for every dialog this controller shows. `dismissDialogs` and `onStart` iterate over or
     * look up these tags, so a new dialog needs an entry here to be rebound.
     */
    enum class DialogTag {
        CONNECTOR,
        CONNECTOR_INFO,
        EMAIL,
        EMPTY_AFTER_MAIL,
        PASSWORD,
        PHONE_AND_STORE,
        WEBVIEW_INFO;

        /**
         * Runs the constant name through the controller's `uniqueTag`, so the tag depends on the
         * controller as well as on the dialog kind.
         */
        fun tag(controller: BaseController): String = controller.uniqueTag("SenderControllerDialog-$name")
    }

    /**
     * True when at least one manager set `waitingForReturn` in `sendMail` and nothing has cleared
     * it yet.
     */
    private fun hasPendingRequest() = processManagers.values.any { it.waitingForReturn }

    /**
     * Executes one step of a process. If the activity is not running, the step is dropped rather
     * than queued, and `onSaveInstanceState` keeps only the manager's index.
     */
    private fun runStep(step: ProcessManager.Step, processManagerKey: ProcessManagerKey) {
        if (activity!!.isRunning().not()) return
        val manager: ProcessManager = getManager(processManagerKey)

        // The dispatch is on `Step.ordinal`, so the branches follow the declaration order of
        // `ProcessManager.Step`; reordering that enum changes which branch runs. Any ordinal
        // outside 0..10 throws `IllegalArgumentException`.
        when (step.ordinal) {
            // Checks the connector credentials before opening the connector
            0 -> {
                // All three stored connector credential values must be non-empty for the connector
                // to open; otherwise a dialog offers to open the matching settings section.
                val connectorLogin = CredentialStore.value(activity!!, "ECOLIX_LOGIN")
                val connectorPassword = CredentialStore.value(activity!!, "ECOLIX_PASSWORD")
                val connectorStoreCode = CredentialStore.value(activity!!, "ECOLIX_STORE_CODE")

                val recapViews = recapViews!!

                // The connector is used when the quote mode ordinal is not 1. When it is 1, every
                // recap view must have a theme. For example, with mode ordinal 1 and one product
                // without a theme, this is false and the "quote unavailable" info dialog is shown.
                val useConnector: Boolean = Services.environment().quoteMode().ordinal != 1 ||
                    recapViews.all { it.configuration.themeInstance().theme() != null }

                if (useConnector) {
                    if (connectorLogin.isNotEmpty() && connectorPassword.isNotEmpty() && connectorStoreCode.isNotEmpty()) {
                        navigator.open(processManagerKey, ProcessManager.Step.CONNECTOR)
                    } else {
                        // No negative or dismiss listener is bound, and the process is not
                        // advanced or cancelled. The user has to start the send again after
                        // filling in the settings.
                        val dialog = QuestionDialog.newInstance(
                            false,
                            ScreenHelpers.getControllerString(this, R.string.ecolix_account),
                            ScreenHelpers.getControllerString(this, R.string.sentence_ecolix_empty),
                            ScreenHelpers.getControllerString(this, R.string.parameters)
                        )
                        dialog.resultCallback = { _: DialogInterface, which: Int ->
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                SettingsActivity.startWithSection(activity!!, SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT)
                        }
                        dialog.show(activity!!.supportFragmentManager, DialogTag.CONNECTOR_INFO.tag(this))
                    }
                } else {
                    // The title switches on the `show_ecolix_parameters` bool resource. The
                    // process is neither advanced nor cancelled, so its callbacks stay registered.
                    val dialog = InfoDialog.newInstance(
                        ScreenHelpers.getControllerString(
                            this,
                            if (!activity!!.resources.getBoolean(R.bool.show_ecolix_parameters)) R.string.quote else R.string.quote_ecolix
                        ),
                        ScreenHelpers.getControllerString(this, R.string.error_quote_unavailable),
                        ScreenHelpers.getControllerString(this, android.R.string.ok)
                    )
                    dialog.show(activity!!.supportFragmentManager, DialogTag.CONNECTOR_INFO.tag(this))
                }
            }

            // Opens the connector result, reporting a quote failure when it cannot be shown
            1 -> {
                // The URL was stored earlier through `setConnectorResult`. If it cannot be opened,
                // it is logged before the error is shown, and any exception while logging is
                // swallowed so the error dialog still appears.
                val connectorResult = manager.connectorResultUrl

                if (connectorResult != null) {
                    if (!UrlOpener.open(activity!!, connectorResult)) {
                        val host = activity!!
                        val report = ErrorEvent.Report(
                            ErrorEvent.Severity.DISPLAYED,
                            IOException(ScreenHelpers.getControllerString(this, R.string.sentence_quote_fail))
                        )
                        val connectorUrl = manager.connectorResultUrl
                        try {
                            val lines = ArrayList<String>()
                            LogLinesWriter(ConnectorUrlLog(connectorUrl)).invoke(lines)
                            Services.environment().addLogLines(lines)
                        } catch (ignored: Throwable) {
                        }
                        host.showError(report)
                    }
                } else {
                    // With no URL there is nothing to log, and `shouldReport` is set to false, so
                    // only the message is shown.
                    val host = activity!!
                    host.showError(
                        ErrorEvent.Report(
                            ErrorEvent.Severity.DISPLAYED,
                            IOException(ScreenHelpers.getControllerString(this, R.string.sentence_quote_fail))
                        ).apply {
                            shouldReport = false
                        }
                    )
                }
            }

            // Connector finished: runs the success callback once
            2 -> {
                // The success callback is called at most once and then cleared. The error callback
                // is also cleared, so a later `cancelProcess` on this key does nothing instead of
                // reporting a failure after a success.
                manager.run {
                    successCallback?.let {
                        it.call()
                        successCallback = null
                    }
                    errorCallback = null
                }
            }

            // The password entry is checked by `matchesCurrentLogin`. On acceptance the dialog
            // calls `onSettingSelected`, which advances this same key.
            3 -> {
                val password = PasswordDialog.newInstance(
                    ScreenHelpers.getControllerString(this, R.string.password).replaceFirstChar(Char::titlecase),
                    ScreenHelpers.asLabel(ScreenHelpers.getControllerString(this, R.string.password)),
                    ScreenHelpers.getControllerString(this, R.string.validate),
                    processManagerKey
                )
                // The password dialog is bound to this process, so dismissing it or pressing
                // negative cancels the process. The answer comes back through matchesCurrentLogin on
                // this controller.
                bindDialogListeners(password, processManagerKey)
                password.controller = this
                password.show(activity!!.supportFragmentManager, DialogTag.PASSWORD.tag(this))
            }

            // Prints the generated content
            4 -> {
                // The content is printed without a completion callback and `nextStep` is not
                // called, so the process stays on this step. In a mail output mode
                // `printableContent` is null, and an empty string is printed.
                Analytics.track(Tracking.Event.SEND_CART)
                val host = activity!!
                val content = buildEmailContent(processManagerKey)
                val toPrint = content.printableContent.orEmpty()
                HtmlPrinter(host).print(toPrint, null)
            }

            // With preset form results, `onFormResult` stores them and advances at once, so this
            // step finishes without any dialog. Otherwise the dialog's answer reaches
            // `onFormResult` through `setCallback(this)`.
            5 -> {
                val form = formResults
                if (form != null) {
                    onFormResult(processManagerKey, form)
                } else {
                    val dialog = PhoneAndStoreDialog.newInstance(
                        processManagerKey,
                        ScreenHelpers.getControllerString(this, R.string.information),
                        ScreenHelpers.getControllerString(this, R.string.send)
                    )
                    bindDialogListeners(dialog, processManagerKey)
                    dialog.setCallback(this)
                    dialog.show(
                        activity!!.supportFragmentManager,
                        DialogTag.PHONE_AND_STORE.tag(this)
                    )
                }
            }

            // Saves the printable content as a PDF before mailing it, or mails directly
            6 -> {
                // When the content has a printable part, it is first written to a new PDF file and
                // mailed from the print callback. `sendMail` puts the PDF first in the
                // attachments.
                val emailContent = buildEmailContent(processManagerKey)
                if (emailContent.printableContent != null) {
                    val host = activity!!
                    val pdfContent = emailContent.printableContent!!
                    val outputFile = OutputFiles.create(activity!!, BaseUtils.imageFileName(".pdf"))
                    HtmlPrinter(host, outputFile = outputFile)
                        .print(pdfContent) { pdf: File? ->
                            sendMail(processManagerKey, emailContent, pdf)
                        }
                } else {
                    sendMail(processManagerKey, emailContent, null)
                }
            }

            // Opens the web form for a single product
            7 -> {
                // Without connectivity only an info dialog is shown, and the process is neither
                // advanced nor cancelled.
                if (Network.isAvailable(activity!!)) {
                    val parent: Activity = activity!!
                    val products = recapViews!!
                    // This step handles exactly one product. An empty or multi-item cart throws
                    // `IllegalArgumentException` here.
                    require(products.size == 1) { "Cannot generate web form parameters for ${products.size} items" }
                    val product = products[0]
                    val configuration = product.configuration

                    var furnitureName = ""
                    if (configuration.hasFurniture()) furnitureName = configuration.furniture().name()

                    val shadeNames = LinkedHashSet<String>()
                    val referencesWithNames = LinkedHashSet<String>()

                    // `shadeNames` keeps bare names for display, and `referencesWithNames` keeps
                    // the query text. For example, name "Oak" with reference "R12" gives "Oak -
                    // R12", and an empty name with "R12" gives just "R12". Both `LinkedHashSet`s
                    // drop duplicates while keeping the first order.
                    for (shade in configuration.shades().values) {
                        shadeNames.add(shade.name())
                        val referenceWithName = StringBuilder(shade.name())
                        if (shade.reference().isNotEmpty()) {
                            if (referenceWithName.isNotEmpty()) referenceWithName.append(" - ")
                            referenceWithName.append(shade.reference())
                        }
                        referencesWithNames.add(referenceWithName.toString())
                    }

                    // Joins short description, configuration reference and furniture name with " -
                    // ", skipping empty parts. For example, "Sofa", "A1" and "Base" give "Sofa -
                    // A1 - Base", and an empty reference gives "Sofa - Base".
                    val productNames = StringBuilder(50)
                    configuration.furniture()?.shortDescription()?.let { productNames.append(it) }
                    if (configuration.reference().isNotEmpty()) {
                        if (productNames.isNotEmpty()) productNames.append(" - ")
                        productNames.append(configuration.reference())
                    }

                    if (furnitureName.isNotEmpty()) {
                        if (productNames.isNotEmpty()) productNames.append(" - ")
                        productNames.append(furnitureName)
                    }

                    var productNamesString = productNames.toString()
                    var shadeNamesString = Joiner.on(", ").join(referencesWithNames)

                    // Both values are URL-encoded because they go into a query string. If UTF-8
                    // were ever unsupported, the error is reported silently and the unencoded
                    // strings are used.
                    try {
                        productNamesString = URLEncoder.encode(productNamesString, "UTF-8")
                        shadeNamesString = URLEncoder.encode(shadeNamesString, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        Services.environment().report(ErrorEvent.Report(ErrorEvent.Severity.SILENT, e))
                    }
                    val requestQuery = "?product_ref=$productNamesString&color_ref=$shadeNamesString"
                    // The display text uses only the shade names, while the query uses the
                    // name-and-reference strings built above.
                    val shadeReferences = Joiner.on(", ").join(shadeNames)
                    val parameters = QuoteController.WebFormParameters(requestQuery, furnitureName, shadeReferences)

                    val intent = Intent(parent, WebViewFormActivity::class.java).apply {
                        putExtra("WebFormParametersKey", parameters)
                    }
                    parent.startActivity(intent)
                    parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    // No connectivity
                    val errorDialog = InfoDialog.newInstance(
                        ScreenHelpers.getControllerString(this, R.string.connection_required),
                        ScreenHelpers.getControllerString(this, R.string.sentence_no_network),
                        ScreenHelpers.getControllerString(this, android.R.string.ok)
                    )
                    errorDialog.show(activity!!.supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(this))
                }
            }

            // Opens the cart web view
            8 -> {
                // The process is advanced before the fragment is added, so the next step runs
                // first within this call. The fragment is added inside `layoutIdForViews` with
                // slide animations.
                if (Network.isAvailable(activity!!)) {
                    // WebViewCart is made by its name.
                    val webViewCart: Fragment = activity!!.supportFragmentManager.fragmentFactory
                        .instantiate(activity!!.classLoader, "com.talrerel.osmose.android.activities.fragments.WebViewCart")
                    val cp = getManager(processManagerKey)
                    runStep(cp.nextStep(), processManagerKey)
                    val bundle = Bundle().apply {
                        BaseFragment.putOpeningArgs(this, BaseFragment.OpeningMode.NORMAL, instanceKey.key)
                    }
                    webViewCart.arguments = bundle
                    activity!!.supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_from_bottom, R.anim.slide_to_bottom
                        )
                        .add(layoutIdForViews, webViewCart, "webview_cart_fragment_tag")
                        .commit()
                    Analytics.track(Tracking.Event.SEND_CART_TO_WEBVIEW)
                } else {
                    // No connectivity
                    val errorDialog = InfoDialog.newInstance(
                        ScreenHelpers.getControllerString(this, R.string.connection_required),
                        ScreenHelpers.getControllerString(this, R.string.sentence_no_network),
                        ScreenHelpers.getControllerString(this, android.R.string.ok)
                    )
                    errorDialog.show(activity!!.supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(this))
                }
            }

            // The SPI connector screen reports back through the navigator; this branch only opens
            // it.
            9 -> navigator.open(processManagerKey, ProcessManager.Step.SPI_CONNECTOR)

            // Moves on, then opens the connector result
            10 -> {
                // The next step runs before the URL is opened, so it sees the same
                // `connectorResultUrl`. On failure the URL is logged, swallowing logging errors,
                // and a generic error is shown.
                val cp = getManager(processManagerKey)
                runStep(cp.nextStep(), processManagerKey)
                if (UrlOpener.open(activity!!, cp.connectorResultUrl).not()) {
                    val host = activity!!
                    val report = ErrorEvent.Report(
                        ErrorEvent.Severity.DISPLAYED,
                        IOException(ScreenHelpers.getControllerString(this, R.string.error_generic))
                    )
                    val connectorUrl = manager.connectorResultUrl
                    try {
                        val lines = ArrayList<String>()
                        LogLinesWriter(ConnectorUrlLog(connectorUrl)).invoke(lines)
                        Services.environment().addLogLines(lines)
                    } catch (ignored: Throwable) {
                    }
                    host.showError(report)
                }
            }

            else -> throw IllegalArgumentException("Process step not handled")
        }
    }

    /** The address that a connector answered with, for the step that opens it. */
    internal fun setConnectorResult(key: ProcessManagerKey, url: String?) {
        // Consumed by steps 1 and 10 and saved with the instance state. A null value makes step 1
        // show the quote failure without reporting.
        getManager(key).connectorResultUrl = url
    }

    /**
     * Resets every manager, not just one key, which makes `hasPendingRequest` false.
     */
    private fun clearWaitingFlags() = processManagers.values.forEach { it.waitingForReturn = false }

    /**
     * Builds the generation settings from the global sender version and resource aliases. Version
     * ordinal 6 gives `MAIL_USER_INFO_AFTER_INTRO`. Ordinals 4, 5 and 7 pick an HTML style from
     * `sender_html_style_value`, falling back to plain `HTML`. Any other ordinal gives
     * `MAIL_CLASSIC`.
     */
    private val Context.cartSendingConfiguration: CartContentGenerator.GenerationInfo
        get() {
            val subject = subjectMode
            val outputMode: CartContentGenerator.OutputMode
            when (Services.senderVersion().ordinal) {
                6 -> outputMode = CartContentGenerator.OutputMode.MAIL_USER_INFO_AFTER_INTRO
                4, 5, 7 -> {
                    val types = TypedValue()
                    // With `resolveRefs` true, `resourceId` holds the id the value points to,
                    // which is what the `when` compares against.
                    resources.getValue(R.id.sender_html_style_value, types, true)
                    when (types.resourceId) {
                        R.id.sender_html_style_poldem -> outputMode = CartContentGenerator.OutputMode.HTML_POLDEM
                        R.id.sender_html_style_stressless -> outputMode = CartContentGenerator.OutputMode.HTML_STRESSLESS
                        else -> outputMode = CartContentGenerator.OutputMode.HTML
                    }
                }
                else -> outputMode = CartContentGenerator.OutputMode.MAIL_CLASSIC
            }
            val typesParts = TypedValue()
            // An unknown part-mode alias falls back to `CLASSIC`, the same as the explicit classic
            // id.
            resources.getValue(R.id.mail_part_mode_value, typesParts, true)
            val partsShowingMode: CartContentGenerator.PartMode
            when (typesParts.resourceId) {
                R.id.mail_part_mode_classic -> partsShowingMode = CartContentGenerator.PartMode.CLASSIC
                R.id.mail_part_mode_family_only -> partsShowingMode = CartContentGenerator.PartMode.PART_FAMILY
                else -> partsShowingMode = CartContentGenerator.PartMode.CLASSIC
            }
            // The link maker turns a local file into a content URI string through the app's file
            // provider, so HTML output can reference project photos and the logo.
            val conditions = CartContentGenerator.GenerationInfo(
                outputMode,
                partsShowingMode,
                subject
            ) { file: File -> TalrerelFileProvider.contentUri(activity!!, file).toString() }
            // The intro and closing texts are shown only when their string resources are
            // non-empty.
            conditions.showEnd = ScreenHelpers.getControllerString(this@SenderControllerImpl, R.string.mail_end).isNotEmpty()
            conditions.showIntro = ScreenHelpers.getControllerString(this@SenderControllerImpl, R.string.mail_intro).isNotEmpty()
            return conditions
        }

    /**
     * Resolves the subject mode the same way from a resource alias. Any unknown id gives
     * `CLASSIC`.
     */
    private val Context.subjectMode: CartContentGenerator.SubjectMode
        get() {
            val value = TypedValue()
            resources.getValue(R.id.mail_subject_mode_value, value, true)
            return when (value.resourceId) {
                R.id.mail_subject_mode_classic -> CartContentGenerator.SubjectMode.CLASSIC
                R.id.mail_subject_mode_product_names -> CartContentGenerator.SubjectMode.PRODUCT_NAMES
                else -> CartContentGenerator.SubjectMode.CLASSIC
            }
        }

    /**
     * Assembles the subject, mail text, optional printable HTML and attachments from `recapViews`.
     * It writes a mode-dependent header into `output`, the per-project details into `body`, then a
     * closing part for mail modes.
     */
    private fun buildEmailContent(processManagerKey: ProcessManagerKey): CartContentGenerator.Content {
        val cp = getManager(processManagerKey)
        val info = activity!!.cartSendingConfiguration
        // Copies the process's form result into the info so the generated texts can include what
        // the user entered.
        info.formResult = cp.formResult

        val generator = Services.projectGateway() as CartContentGeneratorImpl
        val itemsToSend: Collection<ProjectRecapView> = recapViews!!
        val subjectParts = ArrayList<String>()
        val productNames = ArrayList<String>()
        val output = StringBuilder(3000)
        val attachments = ArrayList<File>()
        val mainCatalog = DataCache.instance.getCatalogs().mainCatalog(false)
        val html = info.outputMode.isHtml
        // Grouping decides the body order. `allItems` keeps each item once, in first-seen order,
        // and is used for the grand totals and for the contact and courtesy texts.
        val byProject = generator.groupByProject(itemsToSend)
        val allItems = LinkedHashSet<ProjectRecapView>()
        val flattened = ArrayList<ProjectRecapView>()
        for (project in byProject) {
            flattened.addAll(project.items())
        }
        allItems.addAll(flattened)

        if (html) {
            // The CSS returned by the output mode, if any, goes first so it applies to everything
            // appended after it.
            info.outputMode.css.invoke()?.let { output.append(it) }
            if (info.outputMode.isHtml) {
                val htmlMode = info.outputMode.ordinal
                // Header for HTML ordinal 5: catalog logo, user mail and an order title.
                if (htmlMode == 5) {
                    // Logo, user mail and order title
                    val photo = mainCatalog.photo()
                    if (photo != null) {
                        val document = photo.asDocument()
                        if (document != null) {
                            val localPath = Model.files().fileNoDownload(document)
                            // The logo prefers a local file turned into a link, falling back to
                            // the document URL when there is no local path, the file is missing,
                            // or the link maker returns null. Nothing is added when both are null.
                            val logoLink: String? = if (localPath != null) {
                                val file = File(localPath).takeIf { it.exists() }
                                if (file != null) {
                                    info.linkMaker.invoke(file) ?: document.url()
                                } else {
                                    document.url()
                                }
                            } else {
                                document.url()
                            }
                            if (logoLink != null) {
                                output.append(HtmlUtils.IMAGE_TAG.build(logoLink, "class=\"logo-img\""))
                            }
                        }
                    }
                    // The current mail is shown only when the autologin text is null or blank.
                    val autologin = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)?.takeUnless { it.isBlank() }
                    if (autologin.isNullOrBlank()) {
                        val currentMail = Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)
                        if (currentMail != null) {
                            HtmlUtils.appendTag(output, currentMail, "class=\"user-info\"", true)
                        }
                    }
                    val firstProject = byProject.firstOrNull()
                    // A project with exactly one basic configuration is titled by that
                    // configuration's name, otherwise by the project name. With no projects at
                    // all, the title stays "Order summary".
                    val headerName: String? = if (firstProject != null) {
                        val project = firstProject.project()
                        val singleProduct = project.basicConfigurations().singleOrNull()
                        if (singleProduct == null) {
                            val name: String = project.name()
                            name
                        } else {
                            val name: String = singleProduct.name()
                            name
                        }
                    } else {
                        null
                    }
                    val title = StringBuilder("Order summary")
                    if (headerName != null) {
                        title.append(" - $headerName")
                    }
                    // The grand total is appended only when positive. For example, items priced
                    // 100 and 50 give 150, and the title becomes "Order summary - <name> - "
                    // followed by the formatted 150 and ecotax.
                    var total = BigDecimal.ZERO
                    var ecotax = total
                    for (view in allItems) {
                        total = total.add(view.totalPrice())
                        ecotax = ecotax.add(view.totalEcotax())
                    }
                    if (total.compareTo(BigDecimal.ZERO) > 0) {
                        title.append(
                            " - " + CartContentGeneratorImpl.totalPrice(mainCatalog, total, ecotax, info, bold = false)
                        )
                    }
                    HtmlUtils.appendTitle(output, title.toString(), true)
                } else if (htmlMode == 6) {
                    // HTML ordinal 6 gets a fixed title plus the generation date instead of a
                    // logo.
                    val header = StringBuilder()
                    HtmlUtils.appendTitle(header, "Comfortline\u00ae Proposed Order Summary", true)
                    val headerText = header.append("Date Generated: ").append(DateFormats.format(Date()))
                        .append("<br/>").toString()
                    HtmlUtils.appendTag(output, headerText, "class=\"row row-start\"", true)
                }
            }
        } else {
            // Plain-text modes only, so `htmlBreaks` is always false here and every break is a
            // newline.
            if (!info.outputMode.isHtml) {
                val htmlBreaks = info.outputMode.isHtml
                var hasIntro: Boolean
                if (info.showIntro) {
                    output.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_INTRODUCTION, info, itemsToSend))
                    HtmlUtils.appendLineBreak(output, htmlBreaks)
                    // A second introduction text is added when any item carries
                    // `OPTIMUM_OPTISSIME` parametric information.
                    val hasOptimum = itemsToSend.any {
                        it.configuration.hasParametricInformation() &&
                            it.configuration.parametricInformation().type == ParametricType.OPTIMUM_OPTISSIME
                    }
                    if (hasOptimum) {
                        output.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_INTRODUCTION_BIS, info, itemsToSend))
                        output.append(if (htmlBreaks) "<br/>" else "\n")
                    }
                    hasIntro = true
                } else {
                    hasIntro = false
                }
                // The contact text follows the intro in this mode. `hasIntro` is then forced true
                // so two more breaks separate it from the body even when the intro was hidden.
                if (info.outputMode == CartContentGenerator.OutputMode.MAIL_USER_INFO_AFTER_INTRO) {
                    if (hasIntro) {
                        HtmlUtils.appendLineBreak(output, htmlBreaks)
                    }
                    output.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, info, itemsToSend))
                    HtmlUtils.appendLineBreak(output, htmlBreaks)
                    hasIntro = true
                }
                if (hasIntro) {
                    HtmlUtils.appendLineBreak(output, htmlBreaks)
                    output.append(if (htmlBreaks) "<br/>" else "\n")
                }
            }
        }

        // Numbering normally runs across all projects, so the second project of two two-item
        // projects starts at 3. In output ordinal 5 it restarts at 1 for each project.
        val body = StringBuilder()
        var index = 1
        var showTotal = false
        for (project in byProject) {
            // Numbering restarts for each project in this mode
            if (info.outputMode.ordinal == 5) {
                index = 1
            }
            val projectInfo = project.project()
            val photoFile = LocalFiles.existingFile(projectInfo.photo())
            // Plain-text mail attaches project photos as files, while HTML output embeds them
            // through the link maker.
            if (!html && photoFile != null) {
                attachments.add(photoFile)
            }
            if (html) {
                val projectName: String = projectInfo.name()
                if (!projectName.isBlank()) {
                    val htmlMode = info.outputMode.ordinal
                    // Projects with blank names get no heading. For non-blank names, HTML ordinal
                    // 4 gets a title, ordinal 6 gets a table header row, and any other HTML mode
                    // gets nothing.
                    if (htmlMode != 4) {
                        if (htmlMode == 6) {
                            val columns = StringBuilder()
                            HtmlUtils.appendTag(columns, "Qty", "class=\"column large-1\"", true)
                            HtmlUtils.appendTag(columns, "Description", "class=\"column large-7\"", true)
                            HtmlUtils.appendTag(columns, "Unit price", "class=\"column large-2\"", true)
                            HtmlUtils.appendTag(columns, "Amount", "class=\"column large-2\"", true)
                            HtmlUtils.appendTag(body, columns.toString(), "class=\"row row-table\"", true)
                        }
                    } else {
                        HtmlUtils.appendTitle(body, projectInfo.name(), true)
                    }
                }
            }
            val detailedInfo = StringBuilder()
            var position = 0
            // For a project of three items, positions are 0, 1 and 2, and `isLast` is true only
            // for position 2. `showTotal` stays true once any item displays its price.
            // `productNames` is passed to `itemDetails` and later joined for the subject.
            for (view in project.items()) {
                val isLast = position >= project.items().size - 1
                showTotal = showTotal || view.configuration.displayPrice(false)
                detailedInfo.append(generator.itemDetails(info, view, productNames, index, isLast))
                position++
                index++
            }
            if (html) {
                // Only HTML ordinals 4, 5 and 6 are handled. Any other HTML mode throws
                // `IllegalStateException`.
                when (info.outputMode.ordinal) {
                    4 -> {
                        // The footer row holds the project photo and the project's total price in
                        // one column and the item details in the other.
                        val footer = StringBuilder()
                        if (photoFile != null) {
                            footer.append(
                                HtmlUtils.IMAGE_TAG.build(info.linkMaker.invoke(photoFile), "class=\"project-img\"")
                            )
                        }
                        var total = BigDecimal.ZERO
                        var ecotax = total
                        for (view in project.items()) {
                            total = total.add(view.totalPrice())
                            ecotax = ecotax.add(view.totalEcotax())
                        }
                        val priceColumn = HtmlUtils.tag(
                            footer.append(CartContentGeneratorImpl.totalPrice(mainCatalog, total, ecotax, info)).toString(),
                            "class=\"column large-2\"",
                            true
                        )
                        val detailsText = detailedInfo.toString()
                        val detailsColumn = StringBuilder(detailsText.length + 10)
                        HtmlUtils.appendTag(detailsColumn, detailsText, "class=\"column large-2\"", true)
                        HtmlUtils.appendTag(body, priceColumn + detailsColumn.toString(), "class=\"row project-footer\"", true)
                    }
                    // Each project gets the date, then a name-and-price line only when there is
                    // more than one project, then the product count formatted from
                    // `CONFIGURATOR_N_PRODUCTS`.
                    5 -> {
                        val summary = StringBuilder()
                        summary.append("<br/>")
                        summary.append("Date: ")
                        summary.append(DateFormats.format(Date()))
                        summary.append("<br/>")
                        if (byProject.size > 1) {
                            val projectOfItems = project.project()
                            val singleProduct = projectOfItems.basicConfigurations().singleOrNull()
                            val name: String = if (singleProduct == null) {
                                projectOfItems.name()
                            } else {
                                singleProduct.name()
                            }
                            var total = BigDecimal.ZERO
                            var ecotax = total
                            for (view in project.items()) {
                                total = total.add(view.totalPrice())
                                ecotax = ecotax.add(view.totalEcotax())
                            }
                            val priceBuilder = StringBuilder()
                            val price = PriceUtils.priceAsString(mainCatalog, total)
                            // For example, when the price formats as "1 200 €" and an ecotax text
                            // exists, the line reads "<label> 1 200 € <ecotax>". If the price is
                            // null, only the name is written.
                            val formattedPrice: String? = if (price != null) {
                                priceBuilder.append(price)
                                val ecotaxText = PriceUtils.ecotaxAsString(mainCatalog, ecotax)
                                if (ecotaxText != null) {
                                    priceBuilder.append(" ")
                                    priceBuilder.append(ecotaxText)
                                }
                                priceBuilder.toString()
                            } else {
                                null
                            }
                            if (formattedPrice != null) {
                                summary.append(ScreenHelpers.asLabel(name) + " " + formattedPrice)
                            } else {
                                summary.append(name)
                            }
                            summary.append("<br/>")
                        }
                        val countFormat: String = Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                        val summaryText = summary.append(String.format(countFormat, project.productCount()))
                            .append("<br/>").toString()
                        val detailsText = detailedInfo.toString()
                        if (photoFile != null) {
                            HtmlUtils.appendTag(
                                body,
                                HtmlUtils.IMAGE_TAG.build(info.linkMaker.invoke(photoFile), "class=\"project-img\""),
                                "class=\"row\"",
                                true
                            )
                        }
                        HtmlUtils.appendTag(body, summaryText, "class=\"row\"", true)
                        HtmlUtils.appendTag(body, detailsText, "class=\"row\"", true)
                    }
                    6 -> {
                        // The detail rows come first, followed by a bold total row spanning the
                        // remaining columns.
                        val totalRow = StringBuilder()
                        HtmlUtils.appendTag(totalRow, HtmlUtils.bold("Total", true), "class=\"column large-10\"", true)
                        var total = BigDecimal.ZERO
                        var ecotax = total
                        for (view in project.items()) {
                            total = total.add(view.totalPrice())
                            ecotax = ecotax.add(view.totalEcotax())
                        }
                        HtmlUtils.appendTag(
                            totalRow,
                            CartContentGeneratorImpl.totalPrice(mainCatalog, total, ecotax, info, "-", false),
                            "class=\"column large-2\"",
                            true
                        )
                        body.append(detailedInfo.toString())
                        HtmlUtils.appendTag(body, totalRow.toString(), "class=\"row row-table\"", true)
                    }
                    else -> throw IllegalStateException("Html mode not handled ${info.outputMode}")
                }
            } else {
                // Plain-text output appends the details with no per-project markup.
                body.append(detailedInfo.toString())
            }
        }

        val content = output.append(body.toString())
        val recapEnd = StringBuilder()
        val outputMode = info.outputMode
        val htmlEnd = outputMode.isHtml
        // Only mail modes get a closing part: the grand total when any item shows its price, then
        // the contact text before or after the courtesy text depending on the mode.
        if (outputMode.isForMail) {
            if (showTotal) {
                var total = BigDecimal.ZERO
                var ecotax = total
                for (view in allItems) {
                    total = total.add(view.totalPrice())
                    ecotax = ecotax.add(view.totalEcotax())
                }
                recapEnd.append(CartContentGeneratorImpl.totalPrice(mainCatalog, total, ecotax, info))
            }
            if (outputMode == CartContentGenerator.OutputMode.MAIL_USER_INFO_BEFORE_COURTESY) {
                HtmlUtils.appendLineBreak(recapEnd, htmlEnd)
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
                recapEnd.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, info, allItems))
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
            }
            if (info.showEnd) {
                HtmlUtils.appendLineBreak(recapEnd, htmlEnd)
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
                recapEnd.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_COURTESY, info, allItems))
            }
            if (outputMode == CartContentGenerator.OutputMode.MAIL_USER_INFO_AFTER_COURTESY) {
                HtmlUtils.appendLineBreak(recapEnd, htmlEnd)
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
                recapEnd.append(CartContentGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, info, allItems))
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
                recapEnd.append(if (htmlEnd) "<br/>" else "\n")
            }
        }
        val generated = content.append(recapEnd.toString()).toString()
        // Mail modes send the generated content as the body and have nothing to print. Other modes
        // send a generic text and return the generated HTML as `printableContent`, which steps 4
        // and 6 print or turn into a PDF.
        val mailText: String
        val printableContent: String?
        if (info.outputMode.isForMail) {
            mailText = generated
            printableContent = null
        } else {
            mailText = CartContentGeneratorImpl.text(Strings.CART_EMAIL_GENERIC_TEXT, info, itemsToSend)
            printableContent = generated
        }
        // Subject ordinal 0 uses the fixed subject text, and ordinal 1 joins the collected product
        // names with ", ". Any other ordinal throws.
        val emailSubject: String = when (info.subjectMode.ordinal) {
            0 -> Model.instance().text(Strings.CART_EMAIL_SUBJECT)
            1 -> productNames.joinToString(", ")
            else -> throw NoWhenBranchMatchedException()
        }
        return CartContentGenerator.Content(emailSubject, mailText, printableContent, attachments)
    }

    /**
     * Hands the content to `MailSender`. When the mail activity finishes, the process advances,
     * and a missing mail app cancels the process and shows an error.
     */
    private fun sendMail(
        processManagerKey: ProcessManagerKey,
        content: CartContentGenerator.Content,
        pdf: File?
    ) {
        val cp = getManager(processManagerKey)
        Analytics.track(Tracking.Event.SEND_CART)

        // Only keys with `emptyCartOptionOnMailReturn`, which is `CART` here, mark the manager as
        // waiting. This is what makes `onStart` and `onResume` ask about emptying the cart.
        if (processManagerKey.emptyCartOptionOnMailReturn) cp.waitingForReturn = true

        // A generated PDF is placed before the other attachments.
        val attachments: Collection<File> =
            if (pdf == null) content.attachments else mutableListOf(pdf).apply { addAll(content.attachments) }

        // The store e-mail from the form wins over the default address resource. A blank result
        // becomes null, and a blank cc resource also becomes null.
        val address = cp.storeEmail ?: ScreenHelpers.getControllerString(this, R.string.sender_email_default_address)
        val host = activity!!
        val cc = ScreenHelpers.getControllerString(this, R.string.fragment_cart_email_cc).takeUnless { it.isBlank() }
        MailSender.send(
            host,
            content.subject,
            content.text,
            if (address.isBlank()) null else address,
            cc,
            attachments,
            { runStep(cp.nextStep(), processManagerKey) },
            { exception: ActivityNotFoundException ->
                cancelProcess(processManagerKey)
                val errorHost = activity!!
                val report = ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, exception)
                report.message = ScreenHelpers.getControllerString(this, R.string.sentence_mail_unavailable)
                errorHost.showError(report)
            }
        )
    }

    /**
     * Clears the waiting flags of all managers, calls this process's error callback once, then
     * drops both callbacks so a later step 2 cannot report success.
     */
    private fun cancelProcess(key: ProcessManagerKey) {
        clearWaitingFlags()
        val cp = getManager(key)
        cp.errorCallback?.let {
            it.call()
            cp.errorCallback = null
        }
        cp.successCallback = null
    }

    /**
     * Throws `NullPointerException` until `initialize` has filled the map.
     */
    private fun getManager(processManagerKey: ProcessManagerKey): ProcessManager = processManagers[processManagerKey]!!

    /**
     * Each key carries whether mailing from that process should lead to the empty-cart question on
     * return.
     */
    enum class ProcessManagerKey(
        internal val emptyCartOptionOnMailReturn: Boolean
    ) {
        CART(true),
        DIRECT_SEND(false)
    }

    /**
     * Binds the key-specific dismiss and negative-button listeners, so both cancel only this
     * process. `onStart` calls it again after recreation.
     */
    private fun bindDialogListeners(dialog: ConfirmationDialog, processManagerKey: ProcessManagerKey) {
        dialog.apply {
            dismissCallback = dismissListeners[processManagerKey]
            resultCallback = negativeClickListeners[processManagerKey]
        }
    }

    /**
     * Encodes a photo file as a Base64 JPEG string, or null when the file can't be decoded.
     */
    private object PhotoBase64Encoder : (File) -> String? {
        /**
         * Returns null when the file cannot be decoded as a bitmap. Otherwise it compresses at
         * JPEG quality 100 and closes the stream in `finally`, printing any close error. `NO_WRAP`
         * keeps the Base64 text on one line for the JSON array.
         */
        override fun invoke(photoFile: File): String? {
            val compressFormat = Bitmap.CompressFormat.JPEG
            val outputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeFile(photoFile.absolutePath) ?: return null

            val bytes = try {
                bitmap.compress(compressFormat, 100, outputStream)
                outputStream.toByteArray()
            } finally {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }
}
