/*
 * A Runnable that pauses or resumes a 3D visualization fragment, according to the pause flag, but
 * only while the fragment reports itself active. The fragment must be a Visualization3DFragment
 * when run() executes, because the cast comes before the check.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment

internal class PauseOrResumeFragment(
    private val fragment: Fragment?,
    private val visualizationMainFragment: VisualizationMainFragment,
    private val pause: Boolean
) : Runnable {

    override fun run() {
        if ((fragment as Visualization3DFragment).isActive) {
            if (pause) {
                fragment.onPause()
            } else {
                fragment.onResume()
            }
        }
    }
}
