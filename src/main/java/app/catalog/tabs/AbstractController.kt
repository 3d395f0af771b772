package app.catalog.tabs

import android.os.Bundle
import app.base.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey

/**
 * A screen controller that its host activity owns under [instanceKey], bound to the activity
 * ([navigationItem]) from the activity's creation to its end, and told of its lifecycle.
 */
abstract class AbstractController(val instanceKey: ControllerKey) {
    var started = false

    /** The activity the controller is bound to; null while unbound. */
    var navigationItem: BaseActivity? = null
        private set

    val hostActivity: BaseActivity? get() = navigationItem

    /** Whether an activity is bound. */
    val isReady: Boolean get() = navigationItem != null

    open fun bind(activity: BaseActivity) {
        navigationItem = activity
    }

    open fun unbind() {
        navigationItem = null
        started = false
    }

    abstract fun exit()
    abstract fun onStartedChanged(started: Boolean)
    abstract fun isActive(): Boolean
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onSaveState(outState: Bundle) {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onResume() {}
    open fun onPause() {}
}
