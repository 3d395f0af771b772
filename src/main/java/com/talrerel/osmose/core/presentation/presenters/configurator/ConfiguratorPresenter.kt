/*
 * Keeps the configurator's screen state across view attachments. Session.start builds a
 * ConfiguratorCache and from it the controller, the dialogs and the screenshot controller. It then
 * puts a project state into AppController and loads that state's configurations into the scene.
 * Later changes (add, replace, remove, mode switches) go through the session, update that state
 * and the scene, and call refreshViews, which the controller also calls on each change it reports.
 * Every view call is a safe call or a cast to an interface the attached view may implement.
 * controller and screenshots exist only after start.
 */
package com.talrerel.osmose.core.presentation.presenters.configurator

import app.analytics2.AppController
import app.analytics2.Preferences
import app.configurator.model.ConfiguratorCache
import app.events.AppEvent
import app.engine.tasks.MaskProcessor
import com.badlogic.gdx.graphics.Pixmap
import app.project.controller.listener.PhotoListener
import app.configurator.model.loading.ConfiguratorController
import app.configurator.model.loading.DialogManager
import app.configurator.model.loading.LoadingState
import app.configurator.model.toolbox.ToolboxAction
import app.screenshot.CaptureOwner
import app.screenshot.ConfigPointSubscription
import app.screenshot.ConfigureCaptureHolder
import app.screenshot.PoiClickSubscription
import app.screenshot.SaveFileAction
import app.screenshot.ScreenshotController
import app.screenshot.ShowExceptionAction
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxState
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.CameraView
import com.talrerel.osmose.core.presentation.views.CatalogView
import com.talrerel.osmose.core.presentation.views.ConfiguratorView
import com.talrerel.osmose.core.presentation.views.RecapView
import com.talrerel.osmose.core.presentation.views.ScreenshotView
import engine.actions.ActionDispatcher
import engine.scene.SceneBridge

/**
 * Drives the configurator's screen: its session (the project it opens and loads into the scene),
 * its toolbox and the data its views show.
 */
class ConfiguratorPresenter {
    /**
     * The screen attaches and detaches it; between the two it is null, and every view call is
     * skipped.
     */
    var view: ConfiguratorView? = null
        private set
    /**
     * The inner classes share the presenter's view, controller and data, so all three are created
     * with it.
     */
    val session = Session()
    private val toolbox = Toolbox()
    private val data = Data()

    /**
     * Kept for the presenter's whole life; start resets it and hands it each new cache.
     */
    val dialogs = DialogManager()
    /**
     * Set only by Session.start. Reading it earlier throws UninitializedPropertyAccessException,
     * which is why isProcessing checks isStarted first.
     */
    lateinit var controller: ConfiguratorController
        private set
    /**
     * Set by startScreenshots during start; refresh, endEditor and applyMask read it, so they must
     * come after start.
     */
    lateinit var screenshots: ScreenshotController
        private set

    fun attachView(view: ConfiguratorView) {
        this.view = view
    }

    fun detachView(view: ConfiguratorView) {
        // Clears the view only when the same instance detaches, so a late detach from an old
        // screen leaves a newly attached one in place.
        if (this.view === view) this.view = null
    }

    /** Whether the scene is busy loading or removing parts. */
    fun isProcessing(): Boolean = session.isStarted && controller.state != ConfiguratorController.State.IDLE

    /** The screen's data, as [applyState] shows it again. */
    fun currentState() = data

    /** Shows [state] again on the screen. */
    fun applyState(state: Data) = refreshViews()

    /** Whether the mask editor has the scene. */
    var isMaskEditing = false
        private set

    fun setMaskEditing(editing: Boolean) {
        isMaskEditing = editing
    }

    /** The help is over: the configurator has the screen (the tutorial ends). */
    fun show() = toolbox.onStepHelpDisplayed()

    fun session() = session

    /** The part chooser leaves a target set in the app: the configuration keeps no such target yet, so nothing to reset. */
    fun resetInAppConfiguration() {}
    fun toolbox() = toolbox
    fun data() = data

    /** Shows the project's state again: the scene's selection, the top banner's title, price and list. */
    fun refreshViews() {
        // Without a project state there is nothing to show, so the selection and the banner are
        // left as they are.
        val state = AppController.instance().projectState ?: return
        // The scene selects by instance id, the same ids that load and remove pass to the
        // controller.
        SceneBridge.select(state.selection().map { it.instanceId() })
        view?.refreshSelection()
        // The banner is updated only when the view also implements RecapView.
        val recapView = view as? RecapView ?: return
        // When there is no host, the flag counts as off.
        val enabled = AppController.getImplementation().host?.getBooleanPreference(Preferences.FeatureFlag.CONFIGURATOR_TOP_RECAP_BANNER) ?: false
        // With the flag off the banner is DISABLED whatever the visibility; with it on, it is
        // HIDDEN when the state hides the recap and EXPANDED otherwise.
        val bannerState = when {
            !enabled -> RecapView.BannerState.DISABLED
            state.recapVisibility() == ProjectState.RecapVisibility.HIDDEN -> RecapView.BannerState.HIDDEN
            else -> RecapView.BannerState.EXPANDED
        }
        // The recap lists the project's basic configurations, rebuilt on every refresh.
        recapView.updateTopBanner(bannerState, true, TopBannerRecap(state.project.basicConfigurations()))
    }

    /** The session's screenshots: the engine hands its pictures and failures to [screenshots], which tells the screen. */
    private fun startScreenshots(cache: ConfiguratorCache) {
        // The cache shares the presenter's dialog manager, so the screenshot dialog it opens is
        // the one refresh dismisses.
        cache.dialogs = dialogs
        cache.captureHolder = ConfigureCaptureHolder(this)
        // Registers the screen object declared below so the screenshot flow can call back into it.
        cache.views2D.configurators += screen
        screenshots = ScreenshotController().also { it.cache = cache }
        val engine = ActionDispatcher.instance.engine
        // The engine's receivers are replaced on each start, so pictures and errors reach the
        // ScreenshotController of the latest start.
        engine.screenshotReceiver = SaveFileAction(screenshots)
        engine.screenshotErrorReceiver = { screenshots.controllerOp(ShowExceptionAction(screenshots, it)) }
    }

    /** The screen, as the screenshots see it: it has nothing to hide from the engine's pictures, and shows a taken one as saved. */
    private val screen = object : ConfiguratorCache.Configurator2D {
        // Nothing is hidden before a capture, whatever its kind.
        override fun prepareScreenshot(isProjectScreenshot: Boolean) {}
        override fun onScreenshotCaptured() {
            (view as? ScreenshotView)?.onScreenshotSaved()
        }
    }

    /** After a screenshot: its dialog closes once the controller is idle again, and the screen shows the project again. */
    fun refresh() {
        // The dialog stays open while the screenshot controller is still busy; only the IDLE state
        // closes it.
        if (screenshots.state == ScreenshotController.State.IDLE) dialogs.dismissDialog(DialogManager.DialogType.SCREENSHOT)
        refreshViews()
        (view as? ScreenshotView)?.refreshScreenshotButton()
    }

    /**
     * Lives as long as the presenter, so its fields, such as nextInstanceId and the subscriptions,
     * carry over from one start to the next.
     */
    inner class Session : PhotoListener {
        /**
         * Volatile, so a read from another thread sees start's write; only start sets it, and only
         * to true.
         */
        @Volatile
        var isStarted = false
            private set
        /**
         * The next instance id to hand out. start raises it above every loaded configuration's id
         * and nothing lowers it, so ids stay unique across starts.
         */
        private var nextInstanceId = 1L
        /**
         * Each start disposes the previous subscription before making a new one, so clicks are not
         * handled twice.
         */
        private var poiClicks: PoiClickSubscription? = null
        private var configPointClicks: ConfigPointSubscription? = null
        private var captures: CaptureOwner? = null

        /** The open project. */
        val database get() = AppController.instance().project()

        /**
         * Opens what the configurator's launch asks for in an emptied scene (the scene's engine
         * runs the editor's clear command, CmdEditorClear): a new project with the product of the
         * launch added, selected and loaded into the scene in the launch's mode, or, for a launch
         * without a product, the project that the app holds (a stored project that the projects
         * screen opens), its configurations loaded into the scene.
         */
        fun start() {
            // The scene is emptied first, so configurations of a former session do not stay beside
            // the ones loaded below.
            SceneBridge.clear()
            val request = AppController.instance().loadingConfig()
            val cache = ConfiguratorCache(AppController.instance())
            // Dialogs left from a former session are cleared before the new cache is attached.
            dialogs.reset()
            dialogs.cache = cache
            // Every state change the controller reports refreshes the views.
            controller = ConfiguratorController(cache, dialogs).also { it.listener = ::refreshViews }
            startScreenshots(cache)
            // A lambda, so the panel reads whichever view is attached when it asks, not the one
            // present now.
            cache.panel.view = { view }
            poiClicks?.dispose()
            poiClicks = PoiClickSubscription(cache)
            configPointClicks?.dispose()
            configPointClicks = ConfigPointSubscription(cache)
            captures?.dispose()
            captures = CaptureOwner(screenshots)
            // A launch with a furniture always starts from a new empty project. Without one, the
            // held state is reopened, or a new project is made when none is held.
            val opened = AppController.instance().projectState?.takeIf { request.furniture == null }
            val state = opened ?: ProjectState(Project())
            AppController.instance().projectState = state
            // The mode is set before loading, since load reads it from the project.
            setMode(state.project, request.mode)
            // Set before the loads, so isProcessing can read the controller's state while they
            // run.
            isStarted = true
            opened?.project?.allConfigurations()?.forEach {
                // For example, configurations with ids 3 and 7 raise the counter to 8, so the
                // furniture added below never reuses a loaded id.
                nextInstanceId = maxOf(nextInstanceId, it.instanceId() + 1)
                load(it)
            }
            request.furniture?.let { furniture ->
                val configuration = Configuration(furniture, nextInstanceId++)
                state.project.addConfiguration(configuration)
                state.select(listOf(configuration))
                load(configuration)
            }
            refreshViews()
        }

        /** Loads the parts of [configuration], a configuration of the open project, into the scene. */
        fun load(configuration: Configuration) =
            controller.loadParts(configuration.instanceId(), configuration.parts(), AppController.instance().project().mode3d)

        /** Takes [configuration] out of the selection and the scene, and so out of the project. */
        fun remove(configuration: Configuration) {
            // The selection is updated first; with no project state this step is skipped, but the
            // parts still leave the scene.
            AppController.instance().projectState?.run { select(selection() - configuration) }
            // toList hands the controller a separate list of the parts displayed now.
            controller.removeParts(configuration.instanceId(), configuration.displayedParts().toList())
        }

        /** Switches the 3D mode, which the loading configuration follows; the scene's engine runs the editor's mode command (CmdSwitchMode). */
        fun setMode(project: Project, mode: Mode3d) {
            // The project, the loading config and the scene get the same mode, so later loads,
            // which read the project's mode, agree with the scene.
            project.mode3d = mode
            AppController.instance().loadingConfig().mode = mode
            SceneBridge.mode = mode
            // The camera modes' first step: the AR's model to fit (the marker to search, or the markerless start), the white page's camera, its editor's first step.
            data.arMode = when (mode) {
                Mode3d.AR -> LoadingState.MONITOR_MODEL_FIT
                Mode3d.WHITEPAGE_CAMERA -> LoadingState.WHITEPAGE_STEP3
                Mode3d.WHITEPAGE_EDITOR -> LoadingState.WHITEPAGE_STEP1
                else -> LoadingState.NONE
            }
        }

        /** The white page's camera took [photo]: the scene's engine takes it as its white page, and the photo's dialog closes. */
        override fun onPhotoTaken(photo: String, i: Int) {
            // The given path is opened as a File for the scene, and the photo dialog is dismissed
            // right after.
            SceneBridge.loadWhitePage(java.io.File(photo))
            dialogs.dismissDialog(DialogManager.DialogType.WHITE_PAGE_PHOTO)
        }

        /** Ends the photo editor: the project goes back to the mode of the user's capture (FREEZE when there is none). */
        fun endEditor() = screenshots.applyMode3d(database.environment().userCaptures().firstOrNull()?.associated3dMode() ?: Mode3d.FREEZE)

        /**
         * The mask editor's [mask] is validated: the editor ends, and in the capture's mode the scene
         * takes the mask (MaskProcessor, the editor's CmdLoadMask); a failure shows as the screenshot error.
         */
        fun applyMask(mask: Pixmap) {
            // The mode is switched back before the mask is processed.
            endEditor()
            // Processing failures go to the screenshot controller as a ShowExceptionAction, the
            // same path that engine capture errors take.
            MaskProcessor.process(null, { screenshots.controllerOp(ShowExceptionAction(screenshots, it)) }, mask)
        }

        /** Adds [furniture] to the open project, a new configuration loaded into the scene; [select] selects it. */
        fun add(furniture: Furniture, select: Boolean): Configuration {
            // Throws NullPointerException when no project state is held; start always leaves one.
            val state = AppController.instance().projectState!!
            // For example, with the counter at 8 the configuration gets 8 and the counter becomes
            // 9.
            val configuration = Configuration(furniture, nextInstanceId++)
            state.project.addConfiguration(configuration)
            // Without select, the current selection stays as it is.
            if (select) state.select(listOf(configuration))
            // The configuration is added to the project before loading, so the project already
            // lists it while its parts load.
            load(configuration)
            refreshViews()
            return configuration
        }

        /** Puts [furniture] in the place of [configuration], which leaves the scene and the project. */
        fun replace(configuration: Configuration, furniture: Furniture, select: Boolean): Configuration {
            // Removal comes first, so the old configuration is out of the selection before the new
            // one may be selected. The new one gets a fresh instance id, not the old one's.
            remove(configuration)
            return add(furniture, select)
        }

        /** Selects the furniture [step] places from the selected one in the project (going round), the first when none is selected. */
        fun selectNext(step: Int) {
            val state = AppController.instance().projectState!!
            // Only the basic configurations take part in the cycle.
            val furniture = state.project.basicConfigurations()
            if (furniture.isEmpty()) return
            // indexOf gives -1 when nothing is selected, or when the selection is not in this
            // list.
            val index = furniture.indexOf(state.selectedConfiguration())
            // mod keeps the index in range both ways. With 3 configurations, step 1 from index 2
            // gives 0 and step -1 from index 0 gives 2. With no selection the first is chosen,
            // whatever the step.
            state.select(listOf(furniture[if (index < 0) 0 else (index + step).mod(furniture.size)]))
            refreshViews()
        }
    }

    /**
     * Wraps a ToolboxState and tells the view of every change to its target.
     */
    inner class Toolbox {
        private val state = ToolboxState()

        /** Back closes an open toolbox; false when it is closed already. */
        fun handleBack(): Boolean {
            if (state.target == null) return false
            // Closing goes through select, so the view is refreshed too.
            select(null)
            return true
        }

        /** NO_TOOLBOX once the user closed the toolbox's title (ToolboxAction.NO_TOOLBOX). */
        fun mode(): ToolboxState.Mode =
            if (AppController.instance().toolboxController().action == ToolboxAction.NO_TOOLBOX) ToolboxState.Mode.NO_TOOLBOX else state.mode

        /** Opens the toolbox on [target], or closes it with null. */
        fun select(target: ToolboxTarget?) {
            // The state changes before the view is told, so a view that reads target() sees the
            // new one.
            state.target = target
            // An open target is shown; closing only refreshes the toolbox.
            if (target != null) view?.showToolboxTarget(target) else view?.refreshToolbox()
        }

        fun target(): ToolboxTarget? = state.target

        /** The step help starts: the tutorial runs (the screen blocks the touches) until it ends. */
        fun onStepHelpStarted() {
            // The state is stored in data, where the view reads it when updateTutorialState runs.
            data.tutorialState = TutorialState.RUNNING
            view?.updateTutorialState()
        }

        /** The step help has shown: the tutorial is over. */
        fun onStepHelpDisplayed() {
            data.tutorialState = TutorialState.DONE
            view?.updateTutorialState()
        }
    }

    /**
     * Reads the project through AppController every time instead of keeping a copy, so it follows
     * whichever project is open.
     */
    inner class Data {
        /**
         * Throws NullPointerException when no project state is held, as before start.
         */
        val projectState: ProjectState get() = AppController.instance().projectState!!

        /** The 3D mode of the project, which tells whether the camera is used. */
        val settings: Mode3d get() = projectState.project.mode3d

        /**
         * Starts at NONE; only the toolbox's step help callbacks change it.
         */
        var tutorialState = TutorialState.NONE

        /** Where the AR or white page loading is. */
        var arMode = LoadingState.NONE
    }

    /** The user's request [type]: adding a furniture opens the catalog, at the selected one's collection. */
    fun onEvent(type: AppEvent.Type) {
        // Other event types are ignored. The project state is read only when the view is a
        // CatalogView, because a safe call skips its arguments.
        if (type == AppEvent.Type.ADD_FURNITURE) (view as? CatalogView)?.showCatalog(data.projectState.selectedConfiguration(), null)
    }

    /** Closes the catalog panel, whichever of them shows. */
    fun hideCatalog() = (view as? CatalogView)?.hideCatalog()

    /** The configurator's tutorial: ordinal 1 runs it. */
    enum class TutorialState { NONE, RUNNING, DONE }

    /**
     * The screen is up (again): its bars are built for the project's mode, ARCore's support is
     * checked and the camera modes' step shown, the 3D view runs, and the help is offered.
     */
    fun onViewResumed() {
        // The view is captured once, so the calls below reach the same view even if it detaches
        // meanwhile.
        val view = view ?: return
        // The view reloads before the camera checks run and before it is told that it is visible.
        view.reloadView()
        (view as? CameraView)?.run {
            checkArCoreSupport()
            updateCameraModes()
        }
        // The view learns that it is visible before it learns that it is displayed.
        view.onScreenVisible()
        view.onViewDisplayed()
    }

    /** The screen is paused: the 3D view pauses with it. */
    fun onViewPaused() = view?.onScreenHidden()
}
