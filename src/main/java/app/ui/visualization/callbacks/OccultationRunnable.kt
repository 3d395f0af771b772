/*
 * A posted Runnable that builds and starts a ViewAnimator on the occultation view, with no
 * listener.
 */
package app.ui.visualization.callbacks

import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

/** Fades the occultation view of [view] in or out, as [animation] says. */
class OccultationRunnable(private val view: VisualizationView, private val animation: AnimationType) : Runnable {
    override fun run() = ViewAnimator(view.occultationView, animation, null).start()
}
