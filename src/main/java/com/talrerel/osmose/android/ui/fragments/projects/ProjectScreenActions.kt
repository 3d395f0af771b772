/*
 * Small function objects that the project screens call. Each one closes over a fragment or a
 * navigation item and acts on the ProjectScreen it is handed, so screen code can take plain
 * function values.
 */
package com.talrerel.osmose.android.ui.fragments.projects

import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectScreen
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import core.datalayer.DataCache
import core.datalayer.local.ProjectData

/** Forgets the inputs of the previous search request. */
class ClearSearchInputs(private val fragment: ProjectFragment) : (ProjectScreen) -> Unit {
    /**
     * Empties the stored inputs list in place.
     */
    override fun invoke(screen: ProjectScreen) = screen.search.searchFieldsAsProjectInputs.clear()
}

/** Empties the search form, which searches again. */
class ResetSearch(private val fragment: ProjectFragment) : (ProjectScreen) -> Unit {
    override fun invoke(screen: ProjectScreen) = screen.search.reset()
}

/** Whether the search form shows. */
class SearchVisibility(private val fragment: ProjectFragment) : (ProjectScreen, () -> Boolean) -> Boolean {
    override fun invoke(screen: ProjectScreen, default: () -> Boolean) = screen.search.isVisible
}

/** The answer while the screen has no view. */
object ViewUnavailable : () -> Boolean {
    /**
     * A single shared instance that always answers false.
     */
    override fun invoke() = false
}

/** Puts the states of the controller's actions on the buttons of the bottom bar. */
class NavigationSelect(private val fragment: ProjectFragment, private val item: ProjectNavigationItem) : (ProjectScreen) -> Unit {
    override fun invoke(screen: ProjectScreen) {
        // Nothing changes while the fragment has no controller, no state or no action states.
        val states = fragment.controller?.state?.actionStates ?: return
        // Enabling goes through the screen. Selection is set on the view directly and is skipped
        // when the view is null.
        for ((action, view) in screen.bottomButtons.buttons) {
            screen.setBottomButtonEnabled(action, states.isEnabled(action))
            view?.isSelected = states.isSelected(action)
        }
    }
}

/** A fresh copy of an item of the navigation, to navigate to. */
class ItemCopier(private val item: ProjectNavigationItem) : () -> ProjectNavigationItem {
    /**
     * copy() makes a new, equal item with the same type and id.
     */
    override fun invoke() = item.copy()
}

/** The title of an item of the navigation: the projects, the search with its count, or a project's name. */
class ItemTitle(private val fragment: ProjectFragment) : (ProjectNavigationItem) -> CharSequence {
    override fun invoke(item: ProjectNavigationItem): CharSequence = when (item.type) {
        ProjectNavigationItem.Type.PROJECT_LIST -> fragment.getString(R.string.projects)
        // Counts the projects returned by getProjects(true). With five found, search_count is
        // formatted with 5; with no controller, with 0.
        ProjectNavigationItem.Type.SEARCH_RESULT -> fragment.getString(
            R.string.search_count, fragment.controller?.getProjects(true)?.size ?: 0
        )
        // Looks the id up in the cached project data; an unknown id gives an empty title.
        ProjectNavigationItem.Type.SINGLE_PROJECT ->
            (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).findProject(item.projectId)?.name().orEmpty()
    }
}
