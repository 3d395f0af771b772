/*
 * Removes the videos fragment AddVideos added, found by its tag, through a toolbox transaction
 * with matching false, false flags. When the fragment is absent, no transaction starts.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveVideos : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragment = manager.findFragmentByTag("tool_videos_fragment_tag")
        fragment?.let {
            callbacks.beginToolboxTransaction(manager, false, false).remove(it).commitNow()
        }
    }
}
