/*
 * Removes the project menu that AddProjectMenu added, found by its tag, through a toolbox
 * transaction with the same true, false flags. A missing menu leaves everything unchanged.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveProjectMenu : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragment = manager.findFragmentByTag("tool_project_menu_fragment_tag")
        fragment?.let {
            callbacks.beginToolboxTransaction(manager, true, false).remove(fragment).commitNow()
        }
    }
}
