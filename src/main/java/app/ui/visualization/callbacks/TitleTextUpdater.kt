/*
 * Sets the header title to a fixed text, animating the change with the header's transition on the
 * title's parent; identical text skips both.
 */
package app.ui.visualization.callbacks

import android.view.ViewGroup
import androidx.transition.TransitionManager

class TitleTextUpdater(private val titleOwner: ExpandableHeader, private val text: String) :
    (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        if (titleOwner.getTitle().text != text) {
            TransitionManager.beginDelayedTransition(
                (titleOwner.getTitle().parent as ViewGroup),
                titleOwner.transition
            )
            titleOwner.getTitle().setText(text)
        }
    }
}
