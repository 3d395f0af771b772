/*
 * Returns the four button containers to their resting position by setting their translation to
 * zero, and then refreshes the top bar. The constructor flag picks between a 200 ms decelerating
 * animation and an immediate jump. Because the target is an absolute zero, it undoes any offset
 * left by AnimateButtonsIn, however far the containers were pushed.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.project.ui.AnimationSpeed
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

internal class AnimateButtonsOut(private val instant: Boolean) : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        // A true instant flag maps to AnimationSpeed.INSTANT; false maps to
        // AnimationSpeed.ANIMATE.
        val animType = if (instant) AnimationSpeed.INSTANT else AnimationSpeed.ANIMATE
        val containers = callbacks.buttonContainers
        val left: ViewGroup = containers.getContainer(TalrerelButtonLayout.Side.LEFT)
        val right: ViewGroup = containers.getContainer(TalrerelButtonLayout.Side.RIGHT)
        val top: ViewGroup = containers.getContainer(TalrerelButtonLayout.Side.TOP)
        val bottom: ViewGroup = containers.getContainer(TalrerelButtonLayout.Side.BOTTOM)

        when (animType) {
            AnimationSpeed.ANIMATE -> {
                val interpolator = DecelerateInterpolator(1.4f)
                // Each container's view Animation is cleared and its property animator cancelled
                // first, so the return starts from the current offset with no earlier slide still
                // running.
                left.clearAnimation()
                left.animate().cancel()
                // translationX(0f) is absolute, so a container sitting at -120 px animates back
                // across the full 120 px.
                left.animate().setInterpolator(interpolator).translationX(0f).setDuration(200L)
                    .start()
                right.clearAnimation()
                right.animate().cancel()
                right.animate().setInterpolator(interpolator).translationX(0f).setDuration(200L)
                    .start()
                top.clearAnimation()
                top.animate().cancel()
                top.animate().setInterpolator(interpolator).translationY(0f).setDuration(200L)
                    .start()
                bottom.clearAnimation()
                bottom.animate().cancel()
                bottom.animate().setInterpolator(interpolator).translationY(0f).setDuration(200L)
                    .start()
            }
            AnimationSpeed.INSTANT -> {
                // The property is set directly, with no animator. The cancel before it stops a
                // running animation from writing its own value over the zero afterward.
                left.clearAnimation()
                left.animate().cancel()
                left.translationX = 0f
                right.clearAnimation()
                right.animate().cancel()
                right.translationX = 0f
                top.clearAnimation()
                top.animate().cancel()
                top.translationY = 0f
                bottom.clearAnimation()
                bottom.animate().cancel()
                bottom.translationY = 0f
            }
        }
        // The top bar is refreshed in both branches, after the translations have been set or
        // started.
        callbacks.topBar.refresh()
    }
}
