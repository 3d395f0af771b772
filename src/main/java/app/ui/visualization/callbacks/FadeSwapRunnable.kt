/*
 * Cross-fades a view pair: the outgoing view fades out and is hidden when done, while the incoming
 * view fades in; both must be non-null.
 */
package app.ui.visualization.callbacks

import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

class FadeSwapRunnable(private val pair: FadeSwapPair) : Runnable {
    override fun run() {
        ViewAnimator(pair.views.outgoing!!, AnimationType.ALPHA_OUT, null).apply {
            hideOnEnd = true
            start()
        }
        ViewAnimator(pair.views.incoming!!, AnimationType.ALPHA_IN, null).start()
    }
}
