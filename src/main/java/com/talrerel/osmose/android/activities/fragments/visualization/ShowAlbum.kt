/*
 * Shows the album fragment in the 3D side view. It reuses the one already attached under its tag
 * or adds a new one with a fade, then passes an AlbumCallback built on that fragment to
 * runWithViewContent.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import app.ui.visualization.callbacks.AlbumCallback
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R

object ShowAlbum : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // A fragment found under the tag is cast to ToolAlbum, and a fragment of another class
        // there would make the cast throw. A null lookup falls through to run, which builds, adds
        // and returns a new album, so later calls reuse it instead of stacking duplicates.
        val fragment = (manager.findFragmentByTag("tool_album_tag") as ToolAlbum?
            ?: run {
                val bundle = Bundle()
                BaseFragment.putOpeningArgs(bundle, BaseFragment.OpeningMode.NORMAL, ControllerKey.ALBUM)
                val fragment = ToolAlbum()
                fragment.arguments = bundle
                // commitNow attaches the fragment before it is returned, so runWithViewContent
                // below acts on a fragment that is already added.
                manager
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(
                        R.id.fragment_visualization_3d_sideview,
                        fragment,
                        "tool_album_tag"
                    )
                    .commitNow()
                fragment
            })
        fragment.runWithViewContent(AlbumCallback(fragment))
    }
}
