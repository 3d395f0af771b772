/*
 * Closes the actions panel. It slides the actions view to the bottom, stops the presenter's
 * blocker view from taking clicks, and drops the presenter's closeActions reference.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

/**
 * Clean-up the actions.
 */
class ClearActionsLambda(private val presenter: VisualizationPresenter,
                         private val actions: View) : ()->Unit {
    override fun invoke() {
        ViewAnimator(actions, AnimationType.TO_THE_BOTTOM, null).start()
        blockerView(presenter).setOnClickListener(null)
        blockerView(presenter).isClickable = false
        presenter.closeActions = null
    }
}
