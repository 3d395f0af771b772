/*
 * Acts as a function that returns a new ValueAnimator on each call, using the bar's shared
 * interpolator. The update listener gets this factory, which is how it reaches the bar.
 */
package app.ui.showcase

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

/**
 * Factory class creating the animator driving a progress bar.
 */
class ProgressAnimatorFactory(
    val bar: TalrerelProgressBar
) : () -> ValueAnimator {

    override fun invoke(): ValueAnimator {
        // ofInt() is called with no values, so the caller sets the range before starting.
        return ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.INTERPOLATOR
            addUpdateListener(
                ProgressUpdateListener(this@ProgressAnimatorFactory)
            )
        }
    }
}
