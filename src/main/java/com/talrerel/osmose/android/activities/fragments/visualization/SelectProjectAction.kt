/*
 * Captures a project at construction; when invoked, it opens that project through the project
 * presenter from the Presenters registry.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.model.objects.runtime.Project

internal class SelectProjectAction(private val project: Project) : () -> Unit {

    override fun invoke() {
        Presenters.project().openProject(project)
    }
}
