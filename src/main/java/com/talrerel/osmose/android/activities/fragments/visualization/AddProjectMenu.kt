/*
 * Puts a new project menu fragment into the left toolbox container through the callbacks' toolbox
 * transaction, under the tag RemoveProjectMenu looks up.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.poldem.noeme.R

object AddProjectMenu : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragment = ToolProjectMenu()
        // commitNow runs the add at once, so the fragment is attached when invoke returns.
        callbacks.beginToolboxTransaction(manager, true, false)
            .add(
                R.id.visualization_toolbox_left_container,
                fragment,
                "tool_project_menu_fragment_tag"
            )
            .commitNow()
    }
}
