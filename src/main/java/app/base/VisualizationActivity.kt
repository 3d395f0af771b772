/*
 * Runs the 3D configurator's screen. onCreate binds the presenter to this activity and makes it
 * ConfiguratorHost's controller; the lifecycle calls are forwarded to it, and onDestroy
 * unregisters it only if no other screen has replaced it. A back press goes to fragments on the
 * back stack, then the main fragment's settings, back listener and close request, and only then to
 * the host's exit confirmation. The control bars' inputs arrive in onButtonInput and go to the
 * configurator's presenters or to the main fragment. ConfiguratorHost.instance must exist for the
 * whole life of the screen.
 */
package app.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.catalog.tabs.ProjectScreenPresenter
import app.input.ButtonInput
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget
import app.model.screenshot.ScreenshotType
import app.visualization.menu.ButtonClick
import app.configurator.ConfiguratorHost
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import app.ui.visualization.callbacks.AddFurnitureClickListener
import app.ui.visualization.callbacks.Visualization3dFragment
import app.client.lib.android.interfaces.base.PrioritizedListener
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.listeners.HelpListener
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.views.CatalogView
import com.talrerel.osmose.core.presentation.views.ConfiguratorView
import com.talrerel.osmose.core.presentation.views.ScreenshotView

/**
 * The 3D configurator's screen: its main fragment full screen (declared by its layout), and the project screen
 * presenter, bound to the configurator's host while the screen lives. Back closes the
 * configurator's toolbox and overlays first, then leaves once the host confirms it.
 */
abstract class VisualizationActivity : BaseActivity(), ButtonClick.Receiver {

    /**
     * Created with the activity, so getController can return it for its key even before onCreate
     * has run.
     */
    val presenter = ProjectScreenPresenter(Controller.ControllerKey.PROJECT_SCREEN)

    /** The top banner on screen, while the main fragment's views live. */
    var topBanner: Any? = null
        private set

    /**
     * Written only through setToolboxHidden.
     */
    var toolboxHidden = false
        private set

    /**
     * Looked up on every access, so it is null before the layout is inflated or after the fragment
     * is gone.
     */
    private val mainFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.visualization_main_fragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The configurator runs full screen, without the action bar.
        supportActionBar?.hide()
        // The presenter restores its state before it binds to the view and becomes the host's
        // controller.
        presenter.onCreate(savedInstanceState)
        presenter.bind(this)
        // The non-null assertion throws if no ConfiguratorHost exists; any previous controller is
        // replaced.
        ConfiguratorHost.instance!!.controller = presenter
        // Dialogs are marked attached while this presenter is the controller; onDestroy clears
        // both together.
        Presenters.configurator().dialogs.attached = true
        // Inflated into the base layout's content frame, and this layout declares the main
        // fragment.
        layoutInflater.inflate(R.layout.activity_visualization, findViewById(R.id.content_frame), true)
    }

    override fun onStart() {
        super.onStart()
        // The presenter starts after the activity and, in onPause and onStop, stops before it, so
        // it only runs inside the activity's visible span.
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // The main fragment lays out the bars of the project's 3D mode once it is resumed too.
        (mainFragment as? ConfiguratorView)?.reloadView()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's state goes into the same bundle that onCreate gets back.
        presenter.onSaveState(outState)
    }

    override fun onDestroy() {
        val host = ConfiguratorHost.instance!!
        // Another configurator screen may have taken the host's controller since; only this
        // presenter's registration is undone.
        if (host.controller === presenter) {
            host.controller = null
            Presenters.configurator().dialogs.attached = false
        }
        // Unbound last, once the host no longer points at it.
        presenter.unbind()
        super.onDestroy()
    }

    override fun getController(key: Controller.ControllerKey): Any =
        if (key == presenter.instanceKey) presenter else super.getController(key)

    /**
     * A hardware back always tries to leave; handleBackPress(false) only closes what is open.
     */
    override fun onBackPressed() = handleBackPress(true)

    /**
     * The main fragment closes its toolbox or overlay first; else, when [leave], the screen ends
     * once the host confirms the exit.
     */
    fun handleBackPress(leave: Boolean) {
        // Fragments pushed on the back stack are dealt with first, and the press ends there
        // whether one pops or takes the press itself.
        if (supportFragmentManager.backStackEntryCount > 0) {
            // A screen over the configurator (the album in full screen) closes, unless it takes back itself.
            if ((supportFragmentManager.findFragmentById(android.R.id.content) as? BaseFragment<*>)?.canGoBack() != true) supportFragmentManager.popBackStack()
            return
        }
        val fragment = mainFragment
        // Each step below ends the press as soon as it consumes it: settings first, then the main
        // fragment's back listener, then its close request.
        if ((fragment as? VisualizationMainFragment)?.hideSettings() == true) return
        if ((fragment as? PrioritizedListener)?.onBackPressed() == true || (fragment as? ConfiguratorView)?.onCloseRequested() == true) return
        // With leave false, or a refused confirmation, the screen stays.
        if (leave && ConfiguratorHost.instance!!.confirmExit()) finish()
    }

    /**
     * Only 3D fragments carry the active flag; other fragments are ignored.
     */
    override fun update3DFragment(fragment: Fragment, active: Boolean) {
        (fragment as? Visualization3dFragment)?.isActive = active
    }

    override fun setToolboxHidden(hidden: Boolean) {
        toolboxHidden = hidden
    }

    /** The configurator has no help page of its own: the help of [key] is marked seen and its end told. */
    override fun showHelp(key: Any) {
        // The key goes to ModeResolver as its string; the main fragment hears of the end only if
        // it is a HelpListener.
        ModeResolver.resolve(this, key.toString())
        (mainFragment as? HelpListener)?.onHelpDismissed(key)
    }

    override fun bindTopBanner(banner: Any) {
        topBanner = banner
    }

    override fun unbindViews(holder: Any) {
        // Clears the banner whatever holder is passed.
        topBanner = null
    }

    /** The AR loading help shows over the configurator's screen. */
    override val overlayView: android.view.ViewGroup get() = findViewById(R.id.visualization_ar_help)

    /** The settings open in the configurator's toolbox panel. */
    override fun openSettings() {
        (mainFragment as? VisualizationMainFragment)?.showSettings() ?: super.openSettings()
    }

    /**
     * The control bars' inputs: the photo takes a screenshot, the tools button opens the screenshot
     * generator, add, replace and datasheet open the catalog panel (the last two on the selected
     * furniture), remove takes the selected furniture out, videos open or close the selected furniture's videos; the main fragment takes the others.
     */
    override fun onButtonInput(input: ButtonInput) {
        // Read once per input; when nothing is selected, the inputs that act on a selection do
        // nothing.
        val selected = Presenters.configurator().data().projectState.selectedConfiguration()
        // Null when the main fragment is no CatalogView, which makes replace and datasheet do
        // nothing.
        val catalogs = mainFragment as? CatalogView
        // Inputs without a branch go to the main fragment when it is a ButtonClick.Receiver, and
        // are dropped otherwise.
        when (input) {
            // The screenshot is requested with its type only; the other arguments are null.
            ButtonInput.PHOTO -> Presenters.configurator().screenshots.requestScreenshot(ScreenshotType.SCREENSHOT, null, null, null)
            ButtonInput.SCREENSHOTATOR_TOOLS_OPENING -> (mainFragment as? ScreenshotView)?.showScreenshotator()
            // The add listener is run directly, with no view.
            ButtonInput.ADD_FURNITURE -> AddFurnitureClickListener.onClick(null)
            ButtonInput.REPLACE_FURNITURE -> selected?.let { catalogs?.showReplacementCatalog(it) }
            ButtonInput.DATASHEET -> selected?.let { catalogs?.showDatasheet(it) }
            ButtonInput.REMOVE_FURNITURE -> selected?.let { Presenters.configurator().session().remove(it) }
            ButtonInput.VIDEOS -> selected?.let { (mainFragment as? VisualizationMainFragment)?.toggleVideos(it) }
            // The toolbox is pointed at the selected furniture's instance with the panel's kind:
            // accessories here, shades and themes below.
            ButtonInput.CONFIGURE_ACCESSORIES -> selected?.let { Presenters.configurator().toolbox().select(ToolboxTarget(it.instanceId(), ToolboxTarget.Kind.ACCESSORIES)) }
            ButtonInput.CONFIGURE_SHADES -> selected?.let { Presenters.configurator().toolbox().select(ToolboxTarget(it.instanceId(), ToolboxTarget.Kind.SHADES)) }
            ButtonInput.THEMES -> selected?.let { Presenters.configurator().toolbox().select(ToolboxTarget(it.instanceId(), ToolboxTarget.Kind.THEMES)) }
            else -> (mainFragment as? ButtonClick.Receiver)?.onButtonInput(input)
        }
    }
}
