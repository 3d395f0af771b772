/*
 * Holds the recap of the open project: which configurations are selected, which one is shown in
 * detail, and the recap rows. Selection is kept negatively, as the set of unticked configurations,
 * so every configuration counts as selected until unticked. Each outgoing action (send,
 * sendDirectly, addToCart) stores its final step in prepared and rebuilds the rows through a
 * preparation; when that reports back through onPrepared, the rows are refreshed and the projects
 * listener hands their recap views to the step. Registered RecapCallbacks hear of display, price
 * and file changes.
 */
package app.catalog.tabs

import androidx.fragment.app.FragmentManager
import app.analytics2.AppController
import app.cart.CartStore
import app.client.main.android.contracts.callbacks.FormCallback
import app.client.main.android.contracts.controllers.SenderController
import app.client.main.android.ui.common.dialogs.PhoneAndStoreDialog
import app.client.main.shared.domain.generation.settings.SenderVersion
import app.recap.items.RecapItem
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.RecapCallbacks
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.logic.data.options.ProjectOptions
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.FinalizeView
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action
import java.io.File

/**
 * The recap controller of the 3D screen (keys RECAP_CART, RECAP_SEND, RECAP_ONLY, RECAP_PROJECT):
 * the open project's configurations, each selected until the user unticks it, the one shown in
 * detail, and where the selected ones go: the cart, or a quote through the sender.
 */
class ChooserHolder(instanceKey: Controller.ControllerKey) : AbstractController(instanceKey), RecapController, FormCallback {
    /**
     * Keeps registration order and holds each callback once; its size also decides the started
     * flag.
     */
    private val callbacks = LinkedHashSet<RecapCallbacks>()
    /**
     * Only unticked configurations are kept, so one that appears in the project later starts out
     * selected.
     */
    private val unselected = HashSet<Configuration>()
    /**
     * When set, its configurations replace the project's basic ones, both in the recap and in what
     * is prepared for sending.
     */
    private var options: ProjectOptions? = null
    /**
     * The pending final step of the last send or cart action; set by prepare, cleared in
     * onPrepared once the refresh has run.
     */
    private var prepared: ((List<ProjectRecapView>) -> Unit)? = null
    /**
     * The configuration shown in detail; null means the list is shown.
     */
    private var current: Configuration? = null
    private var initialized = false

    /** The recap list's rows: per project a title, a summary (more than one item), its items, a footer (RecapRefresher). */
    val items = ArrayList<Any>()

    /** Told when the rows are rebuilt; its own listener hands their recap views to the pending send or cart. */
    val projects = Projects().also { it.listeners.add(RecapsListener { prepared?.invoke(items.filterIsInstance<RecapItem>().map { it.view }) }) }

    class Projects {
        val listeners = ArrayList<RecapsListener>()
    }

    fun interface RecapsListener {
        fun onRecapsChanged()
    }

    /** What the user typed in the quote form; null before it is filled. */
    var formResult: SenderFormResult? = null
        private set

    val projectState: ProjectState? get() = AppController.instance().projectState

    /** The name that the recap gives the project: its own, or "My project" (ProjectRecapBuilder). */
    var projectInfo = ProjectCreationInfo("")
        private set

    /**
     * Looked up from the bound activity on every use, so it throws while no activity is bound.
     */
    private val sender: SenderController
        get() = activity!!.getController(Controller.ControllerKey.SENDER_IN_ACTIVITY) as SenderController

    override fun isInitialized(): Boolean = initialized

    override fun init() {
        initialized = true
    }

    /** The project's file is ready: the recap lists its configurations again. */
    override fun onFileReady(file: File?, source: FinalizeView.Input) = callbacks.forEach { it.refreshRecap() }

    override fun formController(): RecapController.FormController = form

    /**
     * isShown turns true once a form result has been stored, not when the dialog opens.
     */
    private val form = object : RecapController.FormController {
        override fun isShown(): Boolean = formResult != null

        override fun show(fragmentManager: FragmentManager, containerId: Int) {
            val activity = activity!!
            // The dialog reports back to this controller through onFormResult, which stores the
            // answers for the next send.
            PhoneAndStoreDialog.newInstance(FORM_TAG, activity.getString(R.string.information), activity.getString(R.string.validate))
                .also { it.setCallback(this@ChooserHolder) }
                .show(fragmentManager, FORM_TAG)
        }
    }

    override fun onFormResult(processManagerKey: Any, results: SenderFormResult) = setFormResult(results)

    /** Sends the selected configurations of [state] as a quote, with the form's answers. */
    override fun send(state: ProjectState) = prepare(state) {
        // The answers go to the sender before the cart is sent, so the quote carries them; if the
        // form was never filled, null is passed on as it stands.
        sender.setFormResults(formResult)
        sender.sendCart(it, {}, {})
    }

    /** Sends the selected configurations straight through [version] (the direct-send buttons). */
    fun sendDirectly(version: SenderVersion) = prepare(projectState!!) { sender.sendDirectly(it, version, {}, {}) }

    /** Puts each selected configuration in the cart, as a copy in a copy of the project. */
    fun addToCart() = prepare(projectState!!) { views -> views.forEach { CartStore.add(it.project, it.configuration) } }

    /**
     * Builds the recap rows of the selected configurations of [state] (ProjectPreparation, or
     * ProjectOptionsPreparation with options), then hands them to [then].
     */
    private fun prepare(state: ProjectState, then: (List<ProjectRecapView>) -> Unit) {
        projectInfo = ProjectCreationInfo(state.project.name())
        // Stored rather than called: it runs only when the rows are rebuilt, through the projects
        // listener.
        prepared = then
        // ProjectRecapBuilder appends to this controller's items, so the preparation is given them.
        items.clear()
        options?.let { ProjectOptionsPreparation(this, items, it)() } ?: ProjectPreparation(this, items, state.project)()
    }

    /** The recap views are built (ProjectPreparationDone, ProjectOptionsDone): the rows are made of them. */
    fun onPrepared(views: List<Any>) {
        // The Flowable has no scheduler, so the adder, refresher and error handler all run before
        // run() returns, and anything they call still finds prepared set.
        ProjectsRefreshAction(views.filterIsInstance<ProjectRecapView>()).run()
        // Cleared so that a later notice from the projects listener doesn't run the last step
        // again.
        prepared = null
    }

    /** The rows' refresh: each view is collected (RecapViewAdder), then the rows are rebuilt (RecapRefresher) or the error shows (ErrorMessageHandler). */
    inner class ProjectsRefreshAction(private val views: List<ProjectRecapView>) : Action {
        val outer: ChooserHolder get() = this@ChooserHolder
        val recapViews = ArrayList<ProjectRecapView>()

        override fun run() {
            Flowable.fromIterable(views).subscribe(RecapViewAdder(this), ErrorMessageHandler(this), RecapRefresher(this))
        }
    }

    /** The recap's screen shows while it is registered: the controller is started. */
    override fun addCallbacks(callbacks: RecapCallbacks) {
        this.callbacks.add(callbacks)
        started = true
    }

    override fun removeCallbacks(callbacks: RecapCallbacks) {
        this.callbacks.remove(callbacks)
        // The controller stays started while at least one recap screen is registered; removing the
        // last one stops it.
        started = this.callbacks.isNotEmpty()
    }

    override fun setOptions(options: ProjectOptions?) {
        this.options = options
    }

    override fun setFormResult(result: SenderFormResult?) {
        formResult = result
    }

    override fun state(): RecapController.State = state

    private val state = object : RecapController.State {
        // Back button and list are exclusive: a configuration in detail shows the back button,
        // none shows the list.
        override fun displayBackButton(): Boolean = current != null
        override fun hasContent(): Boolean = configurations().isNotEmpty()
        override fun displayList(): Boolean = current == null
    }

    override fun configurations(): Map<Configuration, Boolean> {
        // With no open project there is nothing to list, so hasContent, hasSelection and canSend
        // are all false.
        val project = projectState?.project ?: return emptyMap()
        // Example: basic configurations A and B with B unticked give {A=true, B=false}, so
        // hasSelection is still true.
        return (options?.configurations ?: project.basicConfigurations()).associateWith { it !in unselected }
    }

    override fun hasSelection(): Boolean = configurations().containsValue(true)

    override fun currentConfiguration(): Configuration? = current

    /** Shows [configuration] in detail. */
    fun select(configuration: Configuration) {
        current = configuration
        refreshDisplay()
    }

    override fun goBack() {
        current = null
        refreshDisplay()
    }

    /**
     * Iterates over a copy so a callback may register or unregister during its refresh without
     * disturbing the loop.
     */
    private fun refreshDisplay() = callbacks.toList().forEach {
        it.refreshRecap()
        it.refreshPrices()
    }

    /** Ticks or unticks [configuration]: the total and the buttons follow. */
    fun setSelected(configuration: Configuration, selected: Boolean) {
        // Adding or removing the same configuration twice has no further effect.
        if (selected) unselected.remove(configuration) else unselected.add(configuration)
        callbacks.toList().forEach {
            it.refreshPrices()
            it.onDisplayChanged(true)
        }
    }

    override fun canSend(): Boolean = hasSelection()

    companion object {
        const val FORM_TAG = "QuoteFormTag"
    }
}
