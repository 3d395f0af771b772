/*
 * Hides the presenter's blocker view, with styling plus the given animation. The touch intercept
 * view is unstyled and set to GONE at once, without animating.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator

class HideTouchInterceptRunnable(
    private val presenter: VisualizationPresenter,
    private val animation: AnimationType
) : Runnable {
    override fun run() {
        BackgroundStyler.hide(blockerView(presenter))
        ViewAnimator(blockerView(presenter), animation, null).start()
        BackgroundStyler.hide(presenter.touchInterceptView)
        presenter.touchInterceptView.visibility = View.GONE
    }
}
