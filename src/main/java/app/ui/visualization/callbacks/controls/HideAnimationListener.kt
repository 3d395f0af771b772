/*
 * Finishes the hide half of a bar rebuild: once the fade-out ends, every bar is emptied and laid
 * out for the mode, and then the next step runs.
 */
package app.ui.visualization.callbacks.controls

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Once the old buttons have faded out: empties the bars, lays them out for [mode] and runs [next]. */
class HideAnimationListener(
    private val controlsMenu: ControlsMenu,
    private val containers: TalrerelButtonContainer,
    private val mode: Mode3d,
    private val next: Runnable
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Every side is emptied, not only the sides that held buttons, so no old view carries into
        // the new mode.
        TalrerelButtonLayout.Side.values().forEach { containers.getLayout(it).removeAllViews() }
        controlsMenu.configureLayouts(containers, mode)
        next.run()
    }
}
