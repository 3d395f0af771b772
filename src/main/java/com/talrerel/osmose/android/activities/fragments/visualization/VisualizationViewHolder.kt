/*
 * Gathers the 3D screen's views under ScreenBase, each found once by id when the holder is built.
 * It routes the screen's commands either to small action objects, which are called with the holder
 * (and with a FragmentManager for panels), or to the configurator presenter and the scene bridge.
 * ControlsMenu owns the bar buttons: findButton looks their views up there, so a button has a view
 * only after the menu has built it. Shared state lives in the project settings (price display and
 * multi-selection), in targetFile and step, and in the inner classes for the screenshot preview,
 * the popup, the top bar and the center view.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.internal.configurator.core.services.project.ProjectRequest
import app.popup.ItemPopup
import app.analytics2.AppController
import app.core.settings.ProjectSettings.PriceDisplay
import app.core.settings.ProjectSettings.MultiSelectionState
import app.editor.commands.CmdMultiSelection
import com.talrerel.osmose.core.presentation.presenters.configurator.ConfiguratorPresenter
import com.talrerel.osmose.core.model.application.Model
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.ui.visualization.callbacks.HideTouchInterceptRunnable
import com.talrerel.osmose.android.util.popups.PopupItemListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget
import com.talrerel.osmose.core.presentation.views.RecapView
import java.io.File
import engine.scene.SceneBridge
import app.ui.showcase.ScreenBase
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.activities.fragments.visualization.menus.SubmenuController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

/**
 * The 3D screen's views, as its fragment and the control callbacks use them: the control bars and
 * the menu that builds their buttons, the top banner, the screen's buttons, the screenshot preview,
 * the point-of-information popup and the toolbox containers.
 */
class VisualizationViewHolder(root: View) : ScreenBase(root) {

    /**
     * The single ControlsMenu that submenuController, findButton and closeMenus all work on, so
     * each of them sees the same buttons and groups.
     */
    val controlsMenu = ControlsMenu()

    val submenuController = SubmenuController(controlsMenu)

    /**
     * buttonViewFor points at findButton, so the container resolves each button's view through the
     * menu; a button the menu has not built yields null.
     */
    val buttonContainers: TalrerelButtonContainer = findView<TalrerelButtonContainer>(R.id.visualization_buttons).also { it.buttonViewFor = ::findButton }

    /**
     * A getter, so each read asks the container again for that side's layout.
     */
    val leftContainer: TalrerelButtonLayout get() = buttonContainers.getLayout(TalrerelButtonLayout.Side.LEFT)

    val rightContainer: TalrerelButtonLayout get() = buttonContainers.getLayout(TalrerelButtonLayout.Side.RIGHT)

    /** The view of [button] when the menu has built it. */
    fun findButton(button: ControlsMenu.ControlButton): View? = controlsMenu.buttons[button]?.view

    /** Closes the bars' open submenus. */
    fun closeMenus() = controlsMenu.buttonGroups.values.filter { it.isMenu && it.isOpen }.forEach { group ->
        controlsMenu.findLayoutFor(buttonContainers, group.key)?.let { controlsMenu.toggleMenu(it, group, null) }
    }

    /** The scene's mask editor opens over the captured picture (EditorModeListener). */
    fun enterMaskEditor() = SceneBridge.enterMaskEditor()

    /** Lets [buttons] into the menus built next, and shows those already built. */
    fun showButtons(vararg buttons: ControlsMenu.ControlButton) {
        // A button missing from the menu's map is skipped without error.
        for (button in buttons) {
            controlsMenu.buttons[button]?.let {
                it.isVisible = true
                it.show()
            }
        }
    }

    /** Runs the holder's delayed work; its pending callbacks go when the screen stops. */
    val handler = Handler(Looper.getMainLooper())

    /** How the holder's transitions run. */
    var animationSpeed = AnimationSpeed.INSTANT
        private set

    /**
     * The only way outside code changes animationSpeed. It starts at INSTANT, so transitions jump
     * until this method is called.
     */
    fun setAnimationSpeed(speed: AnimationSpeed) {
        animationSpeed = speed
    }

    /** The configurator's session has started: the scene holds the open project. */
    val isReady: Boolean get() = Presenters.configurator().session().isStarted

    /** Shows the project's 3D [mode] in the top bar and its price display ([options]) on the PRICE_TOGGLE button. */
    fun applyMode(mode: Mode3d, options: app.core.settings.ProjectSettings) {
        // rawPriceDisplay is true while prices show, and the button is activated while they do
        // not, so the value is passed negated; togglePrice follows the same rule.
        topBar.mode3d = mode
        setButtonActivated(ControlsMenu.ControlButton.PRICE_TOGGLE, !Model.rawPriceDisplay(options.priceDisplay))
    }

    /**
     * Wrapped once, and topBanner() hands out this same instance, so its flags persist across
     * callers.
     */
    private val topBanner = TopBannerViewHolder(findView(R.id.visualization_top_banner))

    fun topBanner() = topBanner

    val closeButton: View = findView(R.id.visualization_close)
    val helpButton: View = findView(R.id.visualization_help)
    val settingsButton: View = findView(R.id.visualization_settings)
    val chatButton: View = findView(R.id.visualization_chat)

    /** Closes the toolbar's open actions, whose overlay ([app.ui.visualization.callbacks.blockerView]) takes the clicks beside them; null while none is open. */
    var closeActions: (() -> Unit)? = null

    /** Blocks the touches on the 3D view while the tutorial runs. */
    val touchInterceptView: View = findView(R.id.visualization_touch_intercept)

    val screenshot = Screenshot()

    /** The saved screenshot's preview, over the 3D view. */
    inner class Screenshot {
        val screenshotContainer: View = findView(R.id.visualization_screenshot)
        val screenshotImage: ImageView = findView(R.id.visualization_screenshot_image)
        val close: View = findView(R.id.visualization_screenshot_close)
        val delete: View = findView(R.id.visualization_screenshot_delete)
        val share: View = findView(R.id.visualization_screenshot_share)
    }

    private val popup = ItemPopup(findView(R.id.visualization_popup), "VISUALIZATION")

    /** The popup of points of information; [PopupItemListener]s hear when an item shows or hides. */
    fun popups() = popups

    private val popups = Popups()

    inner class Popups {
        fun show(listener: PopupItemListener, item: ItemPopup.PopupItem, speed: AnimationSpeed) {
            // The details and visualize actions do nothing. Closing hides the popup with an
            // animation, whatever speed it was shown at, and then reports the item as hidden.
            popup.show(object : ItemPopup.PopupListener {
                override fun onDetails(item: ItemPopup.PopupItem) = Unit
                override fun onVisualize(item: ItemPopup.PopupItem) = Unit
                override fun onClose() {
                    popup.hide(AnimationSpeed.ANIMATE)
                    listener.onPopupItemHidden(item)
                }
            }, item, speed)
            // Reported after popup.show returns, so a listener hears that the item was shown
            // before any close can report it hidden.
            listener.onPopupItemShown(item)
        }
    }

    /** The bar layouts, whose thickness on each side leaves room for what sits beside them. */
    fun buttonLayout(): TalrerelButtonContainer = buttonContainers

    /** The screenshot preview is the overlay that close takes away before the screen. */
    fun isOverlayDisplayed(): Boolean = screenshot.screenshotContainer.visibility == View.VISIBLE

    fun closeOverlay(): Boolean {
        // Returns false, with no change, when the preview is not visible, so the caller can tell
        // whether anything was closed.
        if (!isOverlayDisplayed()) return false
        screenshot.screenshotContainer.visibility = View.GONE
        // The bars that the preview slid away come back.
        AnimateButtonsOut(false)(this)
        return true
    }

    /**
     * A transaction on the toolbox containers, with a fade unless [instant]; a [fullscreen] panel
     * takes the whole width of the screen.
     */
    fun beginToolboxTransaction(fm: FragmentManager, instant: Boolean, fullscreen: Boolean): FragmentTransaction {
        // The width is set before the transaction is built: MATCH_PARENT for a fullscreen panel,
        // otherwise the fixed toolbox width in pixels. Only the right container is resized.
        val right = findView<View>(R.id.visualization_toolbox_right_container)
        right.layoutParams.width = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT
        else resources.getDimensionPixelSize(R.dimen.visualization_toolbox_width)
        right.requestLayout()
        val transaction = fm.beginTransaction()
        // Only the enter and exit fades are set; the pop animations stay at their defaults. The
        // caller adds the fragments and commits.
        if (!instant) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        return transaction
    }

    fun onStopped() = CancelPendingCallbacks(this)

    fun showRecap(fm: FragmentManager, style: RecapView.Style) = AddRecap(style)(this, fm)

    fun hideRecap(fm: FragmentManager) = RemoveAddToCart(this, fm)

    /** The bars' container, which also holds the step help's bubble. */
    fun containers(): TalrerelButtonContainer = buttonContainers

    /** Takes the step help's bubble away at once. */
    fun dismissHelp() {
        // Stops the running animators, drops the current target, empties the highlight path and
        // makes the big help view transparent; invalidate then redraws the container without the
        // bubble. Nothing here animates, so the bubble goes at once.
        buttonContainers.clearAnimators()
        buttonContainers.current = null
        buttonContainers.highlightPath.reset()
        buttonContainers.bigHelpView.alpha = 0f
        buttonContainers.invalidate()
    }

    /** The step help is hidden: the touches reach the 3D view again, unless the tutorial runs (its blocker stays until it ends). */
    fun hideStepHelp() {
        // Only the RUNNING state keeps the blocker. Any other tutorial state fades it out with
        // ALPHA_OUT.
        if (Presenters.configurator().data().tutorialState != ConfiguratorPresenter.TutorialState.RUNNING) HideTouchInterceptRunnable(this, AnimationType.ALPHA_OUT).run()
    }

    /** Dims the 3D view in the modes that edit over a still picture. */
    val occultationView: View = findView(R.id.visualization_occultation)

    /** The bar above the 3D view: it follows the project's 3D mode, and its title the banner's. */
    val topBar = TopBar()

    inner class TopBar {
        var mode3d: Mode3d? = null
        fun updateButtons() = Unit
        // The title is refreshed through the presenter's refreshViews, not through this bar.
        fun updateTitle() = Presenters.configurator().refreshViews()
        fun refresh() = updateButtons()
    }

    /** What the middle of the 3D view shows; a [pendingCallback] runs when it next closes. */
    enum class CenterContent { EMPTY }

    val centerview = CenterView()

    inner class CenterView {
        var content = CenterContent.EMPTY
            private set
        var pendingCallback: (() -> Unit)? = null
        // show only records the new content. The private setter means that content can change only
        // through this method.
        fun show(activity: Activity, content: CenterContent) {
            this.content = content
        }
    }

    /** The buttons take the states of the moment. */
    fun refreshButtons() = UpdatePoiButtons(this)

    /** The loading steps of the AR and white page modes. */
    enum class Step {
        AR_MARKERLESS_INIT, AR_MARKERLESS_NEEDS_CLICK, AR_MARKER_INITIALIZING, AR_MARKER_SEARCH, AR_NEEDS_FURNITURE,
        EMPTY, WHITEPAGE_CAMERA, WHITEPAGE_EDITION_STEP1, WHITEPAGE_EDITION_STEP2
    }

    /** The file of the engine's effect result that the screen shows (SetTargetFile); ClearSelection clears it. */
    var targetFile: File? = null
        private set

    /**
     * Takes null as well. The private setter leaves this method as the only way for outside code
     * to change targetFile.
     */
    fun setTargetFile(file: File?) {
        targetFile = file
    }

    /** The loading step that the screen is at. */
    var step = Step.EMPTY

    /** Loads what the configurator's launch asks for ([target] in the [options] way) into the scene. */
    fun startLoading(target: Furniture?, options: ProjectRequest.LoadType) = Presenters.configurator().session().start()

    // The first commit holds no panel, button or state for these: they do nothing until one comes.
    fun showViewpoints(fm: FragmentManager) = Unit
    fun hideViewpoints(fm: FragmentManager) = Unit
    fun showLighting(fm: FragmentManager) = Unit
    fun hideLighting(fm: FragmentManager) = Unit
    fun showPanorama(fm: FragmentManager) = Unit
    fun hidePanorama(fm: FragmentManager) = Unit
    fun showShareMenu(fm: FragmentManager) = Unit
    fun hideShareMenu(fm: FragmentManager) = Unit
    fun showFilters(fm: FragmentManager) = Unit
    fun hideFilters(fm: FragmentManager) = Unit
    fun showPriceDetails(fm: FragmentManager, enableDivider: Boolean) = Unit
    fun hidePriceDetails(fm: FragmentManager) = Unit
    /**
     * Builds a SetTargetFile for the file and runs it on this holder with fm. The toolbox-target
     * and category-chooser calls below work the same way, each with its own action object.
     */
    fun showEffectResult(fm: FragmentManager, effectResult: File) = SetTargetFile(effectResult)(this, fm)
    fun showConfigurationDetails(fm: FragmentManager, configuration: Configuration) = Unit
    fun hideConfigurationDetails(fm: FragmentManager) = Unit
    fun showToolboxTarget(fm: FragmentManager, target: ToolboxTarget) = ShowPartChooser(target)(this, fm)
    fun showCategoryChooser(fm: FragmentManager, categoryChooser: ConfigurationViewCategoryChooser) = AddShadeChooser(categoryChooser)(this, fm)
    fun hideCategoryChooser(fm: FragmentManager) = RemoveShadeChooser(this, fm)
    fun refreshSelection() = Unit
    fun refreshHistory() = Unit
    fun refreshPrice() = Unit
    fun refreshToolbox() = Unit
    fun refreshCameraButton() = Unit
    fun refreshOverlay() = Unit
    fun refreshCatalog() = Unit
    fun refreshScreenshotButton() = Unit
    fun refreshLayout() = Unit
    fun refreshTitle() = Unit
    fun setSelectionMode(enabled: Boolean) = Unit
    fun setUndoEnabled(enabled: Boolean) = Unit
    fun setRedoEnabled(enabled: Boolean) = Unit
    /**
     * onResumed hands the resume to the presenter; saveState runs a SaveStateAction, built on
     * outState, against this holder.
     */
    fun onResumed() = Presenters.configurator().onViewResumed()
    fun saveState(outState: Bundle) = SaveStateAction(outState)(this)

    /** [button] and its view take the activated state [activated]. */
    fun setButtonActivated(button: ControlsMenu.ControlButton, activated: Boolean) {
        // The state is kept on the enum constant as well as on the view, so it survives even when
        // findButton finds no view yet. Enum constants are single instances, so this state is
        // shared by every holder in the process.
        button.isActivated = activated
        findButton(button)?.isActivated = activated
    }

    /** The PRICE_TOGGLE button: the project's prices hide or show again (the button is activated while hidden), in the top banner too. */
    fun togglePrice() {
        val settings = AppController.instance().project().settings
        // Flips the setting. For example, from DISPLAYED the setting becomes HIDDEN;
        // rawPriceDisplay then gives false, so the button is activated. Any state rawPriceDisplay
        // rejects becomes DISPLAYED.
        settings.priceDisplay = if (Model.rawPriceDisplay(settings.priceDisplay)) PriceDisplay.HIDDEN else PriceDisplay.DISPLAYED
        setButtonActivated(ControlsMenu.ControlButton.PRICE_TOGGLE, !Model.rawPriceDisplay(settings.priceDisplay))
        TogglePriceAction(this)
        // Runs after the setting has changed, so the refreshed views read the new price display.
        Presenters.configurator().refreshViews()
    }

    /** The MULTI_SELECTION button: the project's multi-selection turns on or off (the button activated while on), and the editor's with it (CmdMultiSelection). */
    fun toggleMultiSelection() {
        val settings = AppController.instance().project().settings
        // Any state other than ENABLED becomes ENABLED, so an unknown state counts as off.
        settings.multiSelectionState = if (settings.multiSelectionState() == MultiSelectionState.ENABLED) MultiSelectionState.DISABLED else MultiSelectionState.ENABLED
        setButtonActivated(ControlsMenu.ControlButton.MULTI_SELECTION, settings.multiSelectionState() == MultiSelectionState.ENABLED)
        // The editor runs a CmdMultiSelection with the same enabled flag the button has just
        // received, so the scene and the button agree.
        SceneBridge.editor.run(CmdMultiSelection(SceneBridge.editor).apply { enabled = settings.multiSelectionState() == MultiSelectionState.ENABLED })
    }

    fun showProjectMenu(fm: FragmentManager) = AddProjectMenu(this, fm)
    fun hideProjectMenu(fm: FragmentManager) = RemoveProjectMenu(this, fm)

    fun showVideos(fm: FragmentManager, configuration: Configuration) = AddVideos(configuration)(this, fm)
    fun hideVideos(fm: FragmentManager) = RemoveVideos(this, fm)

    companion object {
        /** A screenshot file is written again for each picture: Glide keeps no copy of it. */
        val GLIDE_SCREENSHOTS_OPTIONS = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
    }

    /** The point-of-information popup starts hidden, or as the saved state left it. */
    override fun onCreate2(savedInstanceState: Bundle?) {
        // super runs first, so ScreenBase's own creation comes before the popup restores its state
        // from the same bundle. A null bundle is passed on unchanged.
        super.onCreate2(savedInstanceState)
        popup.onCreate2(savedInstanceState)
    }
}

/** The control callbacks' name for the holder. */
typealias VisualizationCallbacks = VisualizationViewHolder
