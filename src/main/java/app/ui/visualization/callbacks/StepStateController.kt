/*
 * Makes a step current by assigning it to the presenter's step; stateController is a shorthand
 * that wraps the presenter.
 */
package app.ui.visualization.callbacks

import android.app.Activity
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder

/** The loading steps of the screen of [presenter]: [showStep] makes a step the one it is at. */
fun stateController(presenter: VisualizationPresenter) = StepStateController(presenter)

class StepStateController(private val presenter: VisualizationPresenter) {
    fun showStep(activity: Activity, step: VisualizationViewHolder.Step) {
        presenter.step = step
    }
}
