/*
 * Adds to ControllerBase the container and fragment manager its screens go into, a navigation
 * setup run once on the first show, and a back action that moves within the navigation before
 * leaving the screen.
 */
package app.catalog.tabs

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey

/**
 * A controller whose screens navigate between items in a container of its host fragment, with a
 * search.
 */
abstract class SearchableController(instanceKey: ControllerKey) : ControllerBase(instanceKey) {
    var containerId = 0
    var fragmentManager: FragmentManager? = null

    val isInitialized: Boolean
        get() = initialized

    /** Starts the controller in [mode], its screens in [fragmentManager] when given. */
    fun show(layout: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager?) {
        setOpeningMode(mode)
        // A null manager keeps the one from an earlier call.
        if (fragmentManager != null) this.fragmentManager = fragmentManager
        // initNavigation runs only on the first show; later shows just restart the controller.
        if (!initialized) {
            initNavigation()
            initialized = true
        }
        hasStarted = true
        onStart()
    }

    fun attachTo(containerId: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager) {
        this.containerId = containerId
        show(-1, mode, fragmentManager)
    }

    fun goBack() {
        // Example: with no navigation step to go back to, a controller whose key is in the drawer
        // calls showInDrawer with null, and any other finishes its activity.
        when {
            controllerData().navigation?.canGoBack() == true -> navigateBack()
            instanceKey.isInDrawer -> activity?.showInDrawer(null)
            else -> activity?.finish()
        }
    }

    abstract fun initNavigation()
    abstract fun navigateBack()
    abstract fun saveState(outState: Bundle)
    abstract fun clearSelection(savedState: Bundle)

    /** Lets go of the dialogs that the controller shows. */
    open fun detachDialogs() {}
}
