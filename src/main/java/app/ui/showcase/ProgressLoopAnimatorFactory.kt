/*
 * Same as the progress animator factory, but each new animator carries the looping update
 * listener, which gets this factory and through it the bar.
 */
package app.ui.showcase

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

class ProgressLoopAnimatorFactory(
    val bar: TalrerelProgressBar
) : () -> ValueAnimator {

    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.INTERPOLATOR
            addUpdateListener(
                ProgressLoopUpdateListener(this@ProgressLoopAnimatorFactory)
            )
        }
    }
}
