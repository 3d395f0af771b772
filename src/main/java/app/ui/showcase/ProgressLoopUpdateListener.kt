/*
 * Writes each frame of the animator into the secondary progress of its factory's bar; the animated
 * values must be Ints.
 */
package app.ui.showcase

import android.animation.ValueAnimator

/** Shows each value of the sweep as the bar's secondary progress. */
class ProgressLoopUpdateListener(private val factory: ProgressLoopAnimatorFactory) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        factory.bar.secondaryProgress = animation.animatedValue as Int
    }
}
