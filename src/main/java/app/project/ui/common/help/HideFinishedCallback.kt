/*
 * Runs when a help bubble's fade-out ends and clears the container's help state.
 */
package app.project.ui.common.help

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

/** The help bubble of [container] has faded out: it is gone, unless a newer help than [previous] has come meanwhile. */
class HideFinishedCallback(
    private val container: TalrerelButtonContainer,
    private val previous: TalrerelButtonContainer.HelpTarget?
) : Runnable {
    override fun run() {
        // Identity check: if a newer help target has replaced the one being hidden, its state is
        // left alone.
        if (container.current === previous) {
            container.current = null
            container.highlightPath.reset()
            container.invalidate()
        }
    }
}
