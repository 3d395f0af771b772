/*
 * Writes each frame of the animator into the progress of its factory's bar; the animated values
 * must be Ints.
 */
package app.ui.showcase

import android.animation.ValueAnimator

/** Shows each value of the progress animation as the bar's progress. */
class ProgressUpdateListener(private val factory: ProgressAnimatorFactory) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        factory.bar.progress = animation.animatedValue as Int
    }
}
