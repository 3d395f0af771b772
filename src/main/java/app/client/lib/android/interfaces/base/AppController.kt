/*
 * Declares what a screen's host activity offers its fragments: prioritized listeners for events,
 * controllers looked up by key, toolbar and title setters, and hooks for the 3D view, help and the
 * banner. Several members have empty or zero defaults, so a host without a 3D view, toolbox or
 * bottom bar does not have to implement them. controllerFor and find both delegate to
 * getController, so one implementation serves all three.
 */
package app.client.lib.android.interfaces.base

import app.analytics2.RefreshTarget
import app.base.ToolbarBehavior
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The host contract of the screens: the activity that a fragment is attached to tells its
 * listeners of events, owns the controllers by key and holds the toolbar.
 */
interface AppController {
    /** A priority for a new listener, higher than those given before. */
    fun listenerPriority(): Int
    /**
     * The listener's own priority, such as one taken from listenerPriority, decides where it is
     * asked among the others.
     */
    fun addListener(listener: PrioritizedListener)
    fun removeListener(listener: PrioritizedListener)
    fun setToolbarBehavior(behavior: ToolbarBehavior)
    fun setContentBehavior(behavior: ToolbarBehavior)
    fun setTitle(title: CharSequence?)
    fun setContentTitle(title: CharSequence?)

    /** The controller that this host owns under [key], created on first use. */
    fun getController(key: Controller.ControllerKey): Any

    /** Tells the listeners to refresh what shows [targets] (all with none). */
    fun refresh(vararg targets: RefreshTarget)

    fun getActionBarHeight(): Int

    /** The height of a bar at the bottom of the content, none here. */
    val bottomMargin: Int
        get() = 0

    /** Opens the stored project [projectId] in the 3D configurator. */
    fun openProject3DVisualization(projectId: Long)
    /** Shows or hides the screen's menu item [id]. */
    fun setMenuItemVisible(id: Int, visible: Boolean) {}

    /**
     * An alias of getController: the same key gives whatever getController returns for it.
     */
    fun controllerFor(key: Controller.ControllerKey): Any = getController(key)

    fun find(key: Controller.ControllerKey): Any = getController(key)

    fun openSettings()
    fun openChat()

    /** The 3D view's host: runs [fragment] (the 3D view) only while [active]. A host without a 3D view has none. */
    fun update3DFragment(fragment: Fragment, active: Boolean) = Unit

    /** Hides the configurator's toolbox; a host without one has none to hide. */
    fun setToolboxHidden(hidden: Boolean) = Unit

    /** Shows the help of [key]; a host without help for it tells its help listeners that it is done. */
    fun showHelp(key: Any) = Unit

    /** The configurator's top banner, bound while its screen shows and unbound with the screen's views. */
    fun bindTopBanner(banner: Any) = Unit
    /**
     * Releases what was bound along with the screen's views; by default it does nothing.
     */
    fun unbindViews(holder: Any) = Unit

    /** Asks the listeners for the help under [key], the highest priority first. */
    fun displayShowcase(key: Any)

    /** How far the host's bars cover the top of the content: none, the content starts below them. */
    fun topOffset(): Int = 0
}
