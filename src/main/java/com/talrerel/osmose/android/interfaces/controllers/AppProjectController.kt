/*
 * Defines the project screens' controller and gives defaults that route through its abstract
 * members. state reads getData, the register pair and hasAction delegate, editProject opens the
 * project, and closing the details navigates back. Action states are overridden and reset through
 * the data's actionStates, and each change is followed by a reselect of the current navigation
 * item so the bar is refreshed. The project store is fetched from the shared DataCache.
 */
package com.talrerel.osmose.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import core.datalayer.DataCache
import app.interfaces.controllers.base.ControllerData
import app.projects.listener.ProjectListener
import app.runtime.navigation.Navigator
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * The controller of the project screens: the list, the search results and the details of a
 * project, with the actions of their bottom bar. Screens register as listeners of its navigation,
 * projects and actions.
 */
interface AppProjectController : ProjectListener {

    enum class Action {
        BACK,
        DELETE,
        SEARCH,
        SORT
    }

    class ProjectData : ControllerData<ProjectNavigationItem, Action, ProjectSearch>(ProjectSearch())

    fun getData(): ProjectData

    /**
     * Another name for getData(), called again on every read.
     */
    val state: ProjectData
        get() = getData()

    val isInitialized: Boolean

    /** Whether the list shows the search results; setting it loads them, or all projects. */
    var isSearch: Boolean

    /** Shows the project screens in [containerId] of [fragmentManager]. */
    fun attachTo(containerId: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager)

    fun open(openingMode: BaseFragment.OpeningMode)
    fun open(openingMode: BaseFragment.OpeningMode, prev: FragmentManager?)
    fun addListener(listener: Any)
    fun removeListener(listener: Any)
    /**
     * Aliases of addListener and removeListener for callers that use the register names.
     */
    fun registerListener(listener: Any) = addListener(listener)
    fun unregisterListener(listener: Any) = removeListener(listener)

    /** Back to the item before, or out of the screen at the first. */
    fun goBack()
    fun navigateBack()
    fun onOriginNavigated(origin: ProjectNavigationItem)
    fun onOriginReturned(origin: ProjectNavigationItem)
    fun updateButtons(item: Navigator.Item)

    /** Whether the app offers the action. */
    fun isButtonEnabled(button: Action): Boolean
    /**
     * Always gives the same answer as isButtonEnabled.
     */
    fun hasAction(action: Action): Boolean = isButtonEnabled(action)

    /** Overrides the state that the controller gives the action, until [resetAction]. */
    fun setActionEnabled(action: Action, enabled: Boolean) {
        // The override is recorded first, then the current item is selected again so the bar reads
        // the new state. With no navigation yet, only the override is kept.
        state.actionStates.override(action, enabled)
        state.navigation?.reselect()
    }

    fun resetAction(action: Action) {
        // Removes the override, so the controller's own state applies again from the reselect on.
        state.actionStates.reset(action)
        state.navigation?.reselect()
    }

    fun getProjects(forSearch: Boolean): Collection<Project>
    fun loadProjects(forceSearchReload: Boolean)
    fun confirmDeleteAll()
    fun emptyProject(project: Project, isAdmin: Boolean)
    fun duplicateProject(project: Project, position: Int)
    /**
     * Editing from the listener opens the project at the same position.
     */
    override fun editProject(project: Project, position: Int) = openProject(project, position)

    /** Leaves the details of a project for the list. */
    fun closeProjectDetails() = navigateBack()

    /** Whether the selected project is the one that the details show. */
    fun selectProjectData(): Boolean

    /** Selects the project that the details show. */
    fun loadSelectedProject(mode: BaseFragment.OpeningMode)

    /** The configurator's project menu uses the controller in [fragmentManager]: it opens no screen there. */
    fun attach(mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager) = Unit

    /** Creates and saves the configurator's projects. */
    fun projectManager(): ProjectManager = ProjectManager

    /** The store of the projects that the projects screen lists. */
    fun projectStore(): core.datalayer.local.ProjectData =
        DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as core.datalayer.local.ProjectData
}
