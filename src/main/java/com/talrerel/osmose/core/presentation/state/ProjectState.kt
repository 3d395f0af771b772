/*
 * Keeps the shown project together with the user's current selection, the variant list, a saved
 * flag and the recap panel's visibility. Being serializable, a whole state can be stored and put
 * back.
 */
package com.talrerel.osmose.core.presentation.state

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The project that the configurator shows, with what the user has selected in it: the selected
 * configurations, and the variants whose price counts.
 */
class ProjectState(val project: Project) : java.io.Serializable {
    /**
     * Public and mutable, so callers edit this list directly, unlike the selection.
     */
    val variantSelection = ArrayList<Configuration>()
    private val selection = ArrayList<Configuration>()
    /**
     * Starts false, and only setSaved changes it.
     */
    private var saved = false
    private var recapVisibility = RecapVisibility.VISIBLE

    /** Whether the project is stored under its name. */
    fun isSaved(): Boolean = saved

    fun setSaved(saved: Boolean) {
        this.saved = saved
    }

    /**
     * Returns the live list, not a copy, so it changes with the next select call.
     */
    fun selection(): List<Configuration> = selection

    /**
     * Replaces the whole selection rather than adding to it, so an empty collection clears it.
     */
    fun select(configurations: Collection<Configuration>) {
        selection.clear()
        selection.addAll(configurations)
    }

    /** The one selected configuration; null with none or several selected. */
    fun selectedConfiguration(): Configuration? = selection.singleOrNull()

    fun recapVisibility(): RecapVisibility = recapVisibility

    fun setRecapVisibility(visibility: RecapVisibility) {
        recapVisibility = visibility
    }

    enum class RecapVisibility { HIDDEN, VISIBLE }

    /** Whether its project is set in a captured picture, which the project menu edits. */
    fun canEditProject(): Boolean = project.environment().currentBaseCapture() != null

    /** This state, its project named after [info]. */
    fun withInfo(info: ProjectCreationInfo): ProjectState = apply { project.setName(info.name) }
}
