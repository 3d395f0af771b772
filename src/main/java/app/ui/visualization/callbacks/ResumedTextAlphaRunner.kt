/*
 * Fades the fragment's text container in or out, but only while the fragment is resumed. When
 * showing, it first sets the text from textResId, where 0 clears the text. When hiding, the text
 * stays as it is and only the fade-out runs. The fade uses a fast-out, slow-in curve.
 */
package app.ui.visualization.callbacks

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

/**
 * Make text alpha animation.
 */
class ResumedTextAlphaRunner(private val fragment: VisualizationFragment,
                             private val showText: Boolean,
                             private val textResId: Int): Runnable {

    override fun run() {
        if (fragment.isResumed) {
            if (showText) {
                fragment.textView!!.text = if (textResId != 0) {
                    fragment.getString(textResId)
                } else {
                    null
                }
            }
            val animation = if (showText) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            ViewAnimator(fragment.textContainer!!, animation, null).apply {
                setInterpolator(FastOutSlowInInterpolator())
            }.start()
        }
    }
}
