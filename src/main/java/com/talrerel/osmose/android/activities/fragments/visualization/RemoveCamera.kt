/*
 * Removes the fragment AddCamera added if its tag is found, using a plain transaction as AddCamera
 * does instead of the toolbox one. Otherwise it does nothing.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveCamera : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val cameraFragment = manager.findFragmentByTag("camera_fragment_tag")
        cameraFragment?.let {
            manager.beginTransaction().remove(it).commitNow()
        }
    }
}
