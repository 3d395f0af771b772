/*
 * A single shared instance that sets any presenter's animation speed to INSTANT when invoked.
 */
package app.ui.visualization.callbacks

import app.project.ui.AnimationSpeed

object InstantAnimationAction : (VisualizationPresenter) -> Unit {
    override fun invoke(companion: VisualizationPresenter) {
        companion.setAnimationSpeed(AnimationSpeed.INSTANT)
    }
}
