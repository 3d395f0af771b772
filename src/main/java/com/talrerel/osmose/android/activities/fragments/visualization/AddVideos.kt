/*
 * Adds a videos fragment to the right toolbox container for the furniture of the configuration
 * given at construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class AddVideos(
    private val configuration: Configuration
) : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // Only the furniture's id is passed on, as a long under VideoListFurnitureKey, not the
        // configuration itself.
        val itemId = configuration.furniture().id()
        val fragment = ToolVideos()
        val bundle = Bundle()
        // The opening args are written first with NORMAL mode and a null third argument, the same
        // helper that ShowAlbum calls with the ALBUM key.
        BaseFragment.putOpeningArgs(bundle, BaseFragment.OpeningMode.NORMAL, null)
        bundle.putLong("VideoListFurnitureKey", itemId)
        fragment.arguments = bundle
        // The tag lets RemoveVideos find this fragment.
        callbacks.beginToolboxTransaction(manager, false, false)
            .add(
                R.id.visualization_toolbox_right_container,
                fragment,
                "tool_videos_fragment_tag"
            )
            .commitNow()
    }
}
