/*
 * Adds a new camera fragment to the container whose id is the callbacks' occultation view, under
 * the tag RemoveCamera looks up.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment

object AddCamera : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val camera = CameraFragment()
        // This uses a plain fragment transaction rather than the toolbox one, and commitNow
        // attaches the fragment before invoke returns.
        manager.beginTransaction()
            .add(
                callbacks.occultationView.id,
                camera,
                "camera_fragment_tag"
            )
            .commitNow()
    }
}
