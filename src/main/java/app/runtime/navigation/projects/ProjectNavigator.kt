/*
 * Shows project navigation items by swapping the host container's fragment for a project list or a
 * single project's details. It then notifies the host's navigation listeners of the change and of
 * the selection. Button state is updated first, on every show, refreshes included.
 */
package app.runtime.navigation.projects

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import app.catalog.tabs.SearchableController
import app.runtime.navigation.Navigator
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.ProjectNavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.util.NavigationTransition

/**
 * The navigation of the project screens: shows the list or the details of the shown item in the
 * host's container, and tells the controller and the navigation listeners.
 */
class ProjectNavigator(
    state: MutableList<ProjectNavigationItem>,
    private val controller: AppProjectController,
    private val owner: SearchableController,
    private val animated: Lazy<Boolean>
) : Navigator<ProjectNavigationItem>(state) {

    override fun show(item: ProjectNavigationItem, transition: NavigationTransition, replace: Boolean) {
        controller.updateButtons(item)
        val fragmentManager = owner.fragmentManager
        // The fragment is not swapped once the host's state is saved, because a commit would then
        // throw. Buttons and listeners are still notified.
        if (replace && fragmentManager != null && !fragmentManager.isStateSaved) {
            val fragment = if (item.type == ProjectNavigationItem.Type.SINGLE_PROJECT) {
                ProjectDetailsFragment().apply {
                    // The details screen gets the host's opening mode and key, plus the project id
                    // under PROJECT_KEY.
                    arguments = Bundle().also {
                        BaseFragment.putOpeningArgs(it, owner.openingMode, owner.instanceKey)
                        it.putLong("PROJECT_KEY", item.projectId)
                    }
                }
            } else {
                ProjectListFragment.newInstance(owner.instanceKey, item)
            }
            fragmentManager.beginTransaction()
                .setTransition(if (animated.value) FragmentTransaction.TRANSIT_FRAGMENT_FADE else FragmentTransaction.TRANSIT_NONE)
                .replace(owner.containerId, fragment)
                .commit()
        }
        owner.listenersOf<ProjectNavigationListener>().forEach { it.onNavigationItemChanged(item, transition) }
        // select follows the change notification, so listeners learn of the new item before its
        // selection.
        select(item)
    }

    override fun select(item: ProjectNavigationItem) =
        owner.listenersOf<ProjectNavigationListener>().forEach { it.onNavigationItemSelected(item) }

    /**
     * Lets the controller react to the project screen that was left.
     */
    override fun onReturned(left: ProjectNavigationItem) = controller.onOriginReturned(left)
}
