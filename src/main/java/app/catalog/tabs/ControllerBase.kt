/*
 * Adds to AbstractController a lazily created data object, a set of listeners of any type queried
 * by type, and a one-step init for an opening mode. Most members below are aliases of one another
 * or of AbstractController's, so either name reads the same state.
 */
package app.catalog.tabs

import androidx.annotation.BoolRes
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.DataController
import app.client.lib.common.model.helpers.DialogHelper
import app.interfaces.controllers.base.ControllerData
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * A controller with the state of its screens, its listeners and its running tasks.
 */
abstract class ControllerBase(instanceKey: ControllerKey) : AbstractController(instanceKey) {
    var initialized = false

    /** The same as [hasStarted]. */
    val isStarted: Boolean
        get() = hasStarted

    /** Whether screens change with an animation. */
    val lazyFlag = lazy { booleanResource(R.bool.enable_screen_transitions) }
    val actionRunner = DialogHelper()
    /**
     * A listener added twice is kept once; iteration follows registration order, which listenersOf
     * keeps.
     */
    val registered = LinkedHashSet<Any>()
    /**
     * Null until controllerData first creates it.
     */
    private var data: ControllerData<*, *, *>? = null

    /** What the controller works on. */
    open val controller: Any? = null

    /**
     * Created by the subclass on first use and then reused, so every caller shares one data
     * object.
     */
    fun controllerData(): ControllerData<*, *, *> = data ?: createData().also { data = it }

    abstract fun createData(): ControllerData<*, *, *>

    open fun addListener(listener: Any) {
        registered.add(listener)
    }

    open fun removeListener(listener: Any) {
        registered.remove(listener)
    }

    /**
     * Example: with listeners of types A and B registered, listenersOf<A>() returns only the A
     * ones, in registration order.
     */
    inline fun <reified T> listenersOf(): List<T> = registered.filterIsInstance<T>()

    /** The same as [instanceTag]. */
    fun scopedTag(tag: String) = instanceTag(tag)

    /** The same as [getBool]. */
    fun booleanResource(@BoolRes res: Int) = getBool(res)

    /** The same as [getBool]. */
    fun getBoolean(@BoolRes res: Int) = getBool(res)

    /** The same as [instanceTag]. */
    fun keyOf(tag: String) = instanceTag(tag)

    /** The same as [actionRunner]. */
    val stateTracker: DialogHelper get() = actionRunner

    /** What the controller's item loaders are given: its opening mode. */
    val loaderParams: BaseFragment.OpeningMode get() = openingMode

    /** The same as [controllerData]. */
    fun getControllerData() = controllerData()

    /**
     * Sets the controller up for its screen: its opening [mode], and the item loader of a
     * [DataController]; it counts as initialized from then.
     */
    fun init(layout: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager) {
        setOpeningMode(mode)
        (this as? DataController)?.createItemLoader()
        // Set whether or not an item loader was created, since only DataControllers get one.
        initialized = true
    }
}
