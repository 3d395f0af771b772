/*
 * Fades the container out, then clears any Glide requests bound to the view so that pending image
 * loads into it stop.
 */
package app.ui.visualization.callbacks

import android.view.View
import android.view.ViewGroup
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import com.bumptech.glide.Glide

class HideViewRunnable(private val container: ViewGroup,
                       private val view: View) : Runnable {

    override fun run() {
        ViewAnimator(container, AnimationType.ALPHA_OUT, null).start()

        // Release the image requests bound to the view.
        Glide.with(view.context).clear(view)
    }
}
