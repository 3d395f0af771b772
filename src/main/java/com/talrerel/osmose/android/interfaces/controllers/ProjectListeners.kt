/*
 * Contracts by which project screens hear of deletion, loading, navigation, search and sorting.
 * Both project listeners extend ProjectDeletionListener, so each also takes onProjectDeleted.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.util.NavigationTransition
import com.talrerel.osmose.core.model.objects.runtime.Project

/** Told when a project is deleted. */
interface ProjectDeletionListener {
    fun onProjectDeleted(deletedProject: Project)
}

/** Told when the projects of a project controller are loaded, deleted or changed. */
interface AppProjectListener : ProjectDeletionListener {
    fun updateProjects(force: Boolean)
    fun onProjectsChanged()

    /** A tick of the projects' loader (TickListener): the lists here show nothing that changes with it. */
    fun onTick() {}
}

/** The screen of one project, told when it is deleted or the projects refresh. */
interface ProjectListener : ProjectDeletionListener {
    fun onRefresh()
    fun onLoadingChanged(isLoading: Boolean)
}

/** Told when the project screens navigate. */
interface ProjectNavigationListener {
    fun onNavigationItemChanged(newItem: Any, newTransition: NavigationTransition)
    fun onNavigationItemSelected(currentItem: Any)
}

interface ProjectSearchListener {
    fun refreshProjects()
    fun isSearchVisible(): Boolean
    fun isSearchActive(): Boolean
    fun onSearchReset()
}

interface ProjectSortListener {
    /**
     * The sorting arrives as a String, not an enum, so any value can reach the listener.
     */
    fun onSortingSelected(sorting: String)
    fun showSortDialog()
}
