/*
 * When invoked with a presenter, switches it to animated speed only if the shared toolbox flag is
 * set, then clears the flag and refreshes the fragment's toolbox visibility; it returns true in
 * every case.
 */
package app.ui.visualization.callbacks

import app.project.ui.AnimationSpeed
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class AnimatedFlagInvoker(private val state: VisualizationMainFragment.ToolboxFlag) :
    (VisualizationPresenter) -> Boolean {
    override fun invoke(companion: VisualizationPresenter): Boolean {
        if (state.enabled) {
            companion.setAnimationSpeed(AnimationSpeed.ANIMATE)
            state.enabled = false
            state.fragment.updateToolboxVisibility()
        }
        return true
    }
}
