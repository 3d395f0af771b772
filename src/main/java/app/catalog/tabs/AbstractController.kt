/*
 * Holds the state shared by the catalog screen controllers: the bound activity, the started flag
 * and the opening mode. onAttach (or bind) sets the activity, and unbind clears it together with
 * the started flag, so a controller bound again starts out stopped. isActive needs both a bound
 * activity and a started screen, and the resource getters need a bound activity.
 */
package app.catalog.tabs

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The base of the controllers that a screen activity owns under their [instanceKey]: it knows
 * its activity once attached (bound), whether its screen has started, is told of the screen's
 * lifecycle, and tells its dialogs apart from those of other instances.
 */
abstract class AbstractController(val instanceKey: Controller.ControllerKey) {

    /**
     * Only onAttach and unbind write it.
     */
    var activity: BaseActivity? = null
        private set

    /** The same as [activity], under the names the project screen presenter and the configurator's host use. */
    val navigationItem: BaseActivity? get() = activity
    val hostActivity: BaseActivity? get() = activity

    /** Whether an activity is bound. */
    val isReady: Boolean get() = activity != null

    /** True once the screen has been shown; listeners act only then. */
    var hasStarted = false

    /** The same as [hasStarted]. */
    var started: Boolean
        get() = hasStarted
        set(value) {
            hasStarted = value
        }

    var openingMode = BaseFragment.OpeningMode.NORMAL
        private set

    open fun onAttach(activity: BaseActivity) {
        this.activity = activity
    }

    /** The same as [onAttach]. */
    open fun bind(activity: BaseActivity) = onAttach(activity)

    open fun unbind() {
        activity = null
        // Reset so a controller bound again later doesn't act as if its screen were still showing.
        hasStarted = false
    }

    open fun onShown() {}

    open fun exit() {}
    open fun onStartedChanged(started: Boolean) {
        hasStarted = started
    }

    /**
     * False after unbind until the next start, and while an activity is bound but the screen
     * hasn't started.
     */
    open fun isActive(): Boolean = hasStarted && activity != null
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onSaveState(outState: Bundle) {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onResume() {}
    open fun onPause() {}

    fun setOpeningMode(mode: BaseFragment.OpeningMode) {
        openingMode = mode
    }

    /**
     * Throws a NullPointerException while no activity is bound; getStringArray below does the
     * same.
     */
    fun getBool(@BoolRes res: Int): Boolean = activity!!.resources.getBoolean(res)

    fun getStringArray(@ArrayRes res: Int): Array<String> = activity!!.resources.getStringArray(res)

    /** [name] made proper to this controller's key. */
    fun instanceTag(name: String): String = "$name-${instanceKey.name}"
}
