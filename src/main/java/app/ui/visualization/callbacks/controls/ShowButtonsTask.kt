/*
 * Builds the four button bars for the project's 3D mode and fades them in together. Each build
 * call's buttons go to animateButtonsIn along with the shared fades list. A single AnimatorSet of
 * 200 ms then plays that whole list at once.
 */
package app.ui.visualization.callbacks.controls

import android.animation.Animator
import android.animation.AnimatorSet
import app.analytics2.AppController
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

/**
 * Builds the bars of the project's 3D mode in [containers] and fades their buttons in, then runs
 * the [callbacks] ([tabletMode]: a tablet whose menu is not at the bottom).
 */
class ShowButtonsTask(
    private val controlsMenu: ControlsMenu,
    private val containers: TalrerelButtonContainer,
    private val tabletMode: Boolean,
    private val callbacks: Array<ControlsMenu.Callback>
) : Runnable {
    override fun run() {
        // The mode is read when the task runs, not when it is made.
        val mode = AppController.instance().project().mode3d
        val left = containers.getLayout(TalrerelButtonLayout.Side.LEFT)
        val right = containers.getLayout(TalrerelButtonLayout.Side.RIGHT)
        val bottom = containers.getLayout(TalrerelButtonLayout.Side.BOTTOM)
        val fades = ArrayList<Animator>()
        controlsMenu.animateButtonsIn(fades, left, controlsMenu.buildMainMenu(left, mode, tabletMode))
        controlsMenu.animateButtonsIn(fades, right, controlsMenu.buildEditorMenu(right, mode, tabletMode))
        // The top bar's project menu is built without a layout, a mode or the tablet flag.
        controlsMenu.animateButtonsIn(fades, containers.getLayout(TalrerelButtonLayout.Side.TOP), controlsMenu.buildProjectMenu())
        controlsMenu.animateButtonsIn(fades, bottom, controlsMenu.buildCaptureMenu(bottom, mode, tabletMode))
        AnimatorSet().apply {
            duration = 200
            playTogether(fades)
            start()
        }
        // Callbacks run right after start, not when the fade ends.
        callbacks.forEach { it.execute() }
    }
}
