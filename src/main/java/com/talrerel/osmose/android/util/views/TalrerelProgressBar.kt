/*
 * Drives a horizontal bar with two animators that factories build for this bar on first use: one
 * moves the progress to a target and the other sweeps the secondary progress. animateProgress and
 * loop each cancel the other's animator, so only one runs at a time, and both are cancelled on
 * detach.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import app.ui.showcase.ProgressAnimatorFactory
import app.ui.showcase.ProgressLoopAnimatorFactory

/**
 * A horizontal progress bar that glides to each new progress, and while the progress is unknown
 * sweeps its secondary progress from empty to full over and over.
 */
class TalrerelProgressBar(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    /**
     * lazy takes each factory as its initializer, so an animator exists only once some call has
     * used it.
     */
    private val progressAnimator by lazy(ProgressAnimatorFactory(this))
    private val loopAnimator by lazy(ProgressLoopAnimatorFactory(this))

    /** Glides from the progress shown to [value], and ends the sweep. */
    fun animateProgress(value: Int) {
        loopAnimator.cancel()
        // Cancelling stops the sweep where it is; this line clears whatever the sweep had filled.
        secondaryProgress = 0
        progressAnimator.cancel()
        // The glide starts from the progress shown now, so a call made mid-glide continues from
        // there. At 40 while heading for 80, animateProgress(60) glides from 40 to 60 in 300 ms.
        progressAnimator.setIntValues(progress, value)
        progressAnimator.duration = DURATION
        progressAnimator.start()
    }

    /** Sweeps until the next progress. */
    fun loop() {
        progressAnimator.cancel()
        // Reads max at this moment, so a max changed later takes effect only on the next loop
        // call.
        loopAnimator.setIntValues(0, max)
        loopAnimator.duration = LOOP_DURATION
        loopAnimator.repeatCount = ValueAnimator.INFINITE
        loopAnimator.start()
    }

    override fun onDetachedFromWindow() {
        progressAnimator.cancel()
        loopAnimator.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        val INTERPOLATOR = DecelerateInterpolator()
        private const val DURATION = 300L
        private const val LOOP_DURATION = 1200L
    }
}
