/*
 * Marks the end of a help bubble's resize animation by setting the container's done flag.
 */
package app.project.ui.common.help

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

/** The help bubble of [container] has reached its new size and place. */
class ResizeFinishedRunnable(private val container: TalrerelButtonContainer) : Runnable {
    override fun run() {
        container.animationDone = true
    }
}
