package app.catalog.tabs

import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The base of the controllers that a screen activity owns under their [instanceKey]: it knows
 * its activity once attached, whether its screen has started, and tells its dialogs apart from
 * those of other instances.
 */
abstract class AbstractController(val instanceKey: Controller.ControllerKey) {

    var activity: BaseActivity? = null
        private set

    /** True once the screen has been shown; listeners act only then. */
    var hasStarted = false

    var openingMode = BaseFragment.OpeningMode.NORMAL
        private set

    open fun onAttach(activity: BaseActivity) {
        this.activity = activity
    }

    open fun onShown() {}

    open fun onStart() {}

    fun setOpeningMode(mode: BaseFragment.OpeningMode) {
        openingMode = mode
    }

    fun getBool(@BoolRes res: Int): Boolean = activity!!.resources.getBoolean(res)

    fun getStringArray(@ArrayRes res: Int): Array<String> = activity!!.resources.getStringArray(res)

    /** [name] made proper to this controller's key. */
    fun instanceTag(name: String): String = "$name-${instanceKey.name}"
}
