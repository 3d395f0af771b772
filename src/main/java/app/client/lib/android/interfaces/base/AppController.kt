package app.client.lib.android.interfaces.base

import app.base.ToolbarBehavior
import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The host contract of the screens: the activity that a fragment is attached to tells its
 * listeners of events, owns the controllers by key and holds the toolbar.
 */
interface AppController {
    /** A priority for a new listener, higher than those given before. */
    fun listenerPriority(): Int
    fun addListener(listener: PrioritizedListener)
    fun removeListener(listener: PrioritizedListener)
    fun setToolbarBehavior(behavior: ToolbarBehavior)
    fun setContentBehavior(behavior: ToolbarBehavior)
    fun setTitle(title: CharSequence?)
    fun setContentTitle(title: CharSequence?)

    /** The controller that this host owns under [key], created on first use. */
    fun getController(key: Controller.ControllerKey): Any

    /** Shows or hides the screen's menu item [id]. */
    fun setMenuItemVisible(id: Int, visible: Boolean) {}
}
