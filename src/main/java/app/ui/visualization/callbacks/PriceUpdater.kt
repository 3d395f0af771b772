/*
 * Sets the host's price label to the constructor text, animating the change through the host's
 * transition.
 */
package app.ui.visualization.callbacks

import android.view.ViewGroup
import androidx.transition.TransitionManager

class PriceUpdater(
    private val host: PriceHost,
    private val text: String
) : (Boolean) -> Unit {

    override fun invoke(hasSurface: Boolean) {
        // Equal text skips the transition; the label's parent must be a ViewGroup.
        if (host.price.text != text) {
            // Begin delayed transition
            TransitionManager.beginDelayedTransition(host.price.parent as ViewGroup, host.transition)

            // Set text
            host.price.text = text
        }
    }
}
