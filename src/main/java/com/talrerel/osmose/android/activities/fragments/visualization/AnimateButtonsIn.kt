/*
 * Slides the four button containers off toward their edges over 200 ms with a decelerating curve,
 * then refreshes the top bar. The offsets are relative, so AnimateButtonsOut puts the containers
 * back by animating to an absolute zero.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.animation.DecelerateInterpolator
import app.project.ui.BackgroundStyler
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

internal object AnimateButtonsIn : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        val containers = callbacks.buttonContainers
        val left = containers.getContainer(TalrerelButtonLayout.Side.LEFT)
        val right = containers.getContainer(TalrerelButtonLayout.Side.RIGHT)
        val top = containers.getContainer(TalrerelButtonLayout.Side.TOP)
        val bottom = containers.getContainer(TalrerelButtonLayout.Side.BOTTOM)

        // Each container slides away by its own size towards its edge
        val interpolator = DecelerateInterpolator(1.4f)
        // Left and top move by negative amounts, right and bottom by positive ones; for example, a
        // left container 120 px wide that starts at 0 ends at translationX -120. Because
        // translationXBy adds to the current offset, a second run before a reset moves it another
        // width further.
        left.animate().setInterpolator(interpolator).translationXBy(-BackgroundStyler.width(left))
            .setDuration(200L).start()
        right.animate().setInterpolator(interpolator).translationXBy(BackgroundStyler.width(right))
            .setDuration(200L).start()
        top.animate().setInterpolator(interpolator).translationYBy(-BackgroundStyler.height(top))
            .setDuration(200L).start()
        bottom.animate().setInterpolator(interpolator).translationYBy(BackgroundStyler.height(bottom))
            .setDuration(200L).start()
        // The refresh runs right after start(), while the slides are still under way.
        callbacks.topBar.refresh()
    }
}
