package app.catalog.tabs

import androidx.annotation.BoolRes
import app.base.BaseActivity
import app.client.lib.common.model.helpers.DialogHelper
import app.interfaces.controllers.base.ControllerData
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The base of the screen controllers that an activity owns by key: the state of their screens,
 * their listeners and their running tasks.
 */
abstract class ControllerBase(val instanceKey: ControllerKey) {
    var activity: BaseActivity? = null
    var initialized = false
    var isStarted = false

    /** Whether screens change with an animation. */
    val lazyFlag = lazy { booleanResource(R.bool.enable_screen_transitions) }
    val actionRunner = DialogHelper()
    val registered = LinkedHashSet<Any>()
    private var data: ControllerData<*, *, *>? = null

    /** What the controller works on. */
    abstract val controller: Any

    fun controllerData(): ControllerData<*, *, *> = data ?: createData().also { data = it }

    abstract fun createData(): ControllerData<*, *, *>

    open fun addListener(listener: Any) {
        registered.add(listener)
    }

    open fun removeListener(listener: Any) {
        registered.remove(listener)
    }

    inline fun <reified T> listenersOf(): List<T> = registered.filterIsInstance<T>()

    /** A tag that no other controller's screens use. */
    fun scopedTag(tag: String) = "${instanceKey.name}-$tag"

    fun booleanResource(@BoolRes res: Int) = activity!!.resources.getBoolean(res)
}
