/*
 * Saves the configurator's project through the project store. Both entry points end in save, which
 * names and tags the project and stores it. save then keeps the id that the store returns, marks
 * the state saved and tells the configurator's view when that view is a ProjectView.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.core.model.creation.CreationInfo
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.ProjectView
import core.datalayer.DataCache
import core.datalayer.local.ProjectData

/**
 * Saves the configurator's project in the project store, named and tagged after the project form
 * ([CreationInfo]); the configurator's screen is told that it is saved.
 */
object ProjectManager {
    /** Stores the project of [state] as a project of its own, under [info]'s name and tags. */
    fun createProject(state: ProjectState, info: CreationInfo) {
        // With the id set to 0 first, save stores the project and takes the id that saveProject
        // returns.
        state.project.setId(0)
        save(state, info)
    }

    /** Stores a copy of the project of [state] under [info]'s name and tags; the configurator goes on with the copy. */
    fun saveProjectAs(state: ProjectState, info: CreationInfo) {
        // The copy starts with id 0 and info's name; each configuration goes in through its own
        // copy().
        val copy = Project(0, info.name).also { copy ->
            state.project.allConfigurations().forEach { copy.addConfiguration(it.copy()) }
            copy.mode3d = state.project.mode3d
            copy.mainPhotoPath = state.project.mainPhotoPath
            copy.tags.addAll(state.project.tags)
            copy.settings = state.project.settings
            copy.captures.addAll(state.project.captures)
        }
        // The copy is opened before saving, because save then works on the configurator's project
        // state. That state is given the old state's selection first.
        Presenters.project().openProject(copy)
        save(Presenters.configurator().data().projectState.also { it.select(state.selection()) }, info)
    }

    private fun save(state: ProjectState, info: CreationInfo) {
        val project = state.project
        project.setName(info.name)
        // Each replace keeps a single tag per category, one for the customer name and one for the
        // user login.
        project.replaceUniqueTagOfCategory(info.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        project.replaceUniqueTagOfCategory(info.loginTag, LocalTag.ProjectTagCategory.USER_LOGIN)
        // The cast to ProjectData throws ClassCastException if the PROJECTS layer holds another
        // type.
        project.setId((DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).saveProject(project))
        state.setSaved(true)
        (Presenters.configurator().view as? ProjectView)?.onProjectSaved(project)
    }
}
