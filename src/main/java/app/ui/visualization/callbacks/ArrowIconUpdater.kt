/*
 * Sets the header's arrow button to the down or up drawable, as the constructor flag chooses, then
 * fades the button in so the new icon appears gradually.
 */
package app.ui.visualization.callbacks

import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import com.talrerel.osmose.android.poldem.noeme.R

class ArrowIconUpdater(private val companion: ExpandableHeader, private val down: Boolean) :
    () -> Unit {
    override fun invoke() {
        companion.getArrowButton().setImageResource(
            if (down) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
        )
        ViewAnimator(companion.getArrowButton(), AnimationType.ALPHA_IN, null).start()
    }
}
