/*
 * Rebuilds the visualization's four button layouts and then syncs the top bar, the mask editing
 * flag, the center view and the occultation view with the project's current 3D mode. It first
 * clears the pending-initialization pair that SaveStateAction sets, so each call uses up that
 * state. The speed's ordinal picks the path: 0 builds all four menus and runs the ready callbacks
 * at once, while 1 fades the existing buttons out over 200 ms and hands the rest to
 * HideAnimationListener and ShowButtonsTask. The steps after the when block run for every speed,
 * before any fade has finished.
 */
package app.ui.visualization.callbacks

import android.animation.Animator
import android.animation.AnimatorSet
import app.analytics2.AppController as AppCore
import app.project.ui.AnimationType as AlphaAnimation
import app.project.ui.AnimationSpeed
import app.visualization.menu.ControlsMenu
import app.ui.visualization.callbacks.controls.HideAnimationListener
import app.ui.visualization.callbacks.controls.ShowButtonsTask
import com.talrerel.osmose.android.activities.fragments.visualization.RefreshReceiver
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Rebuilds the button layouts for the current 3D mode, either instantly
 * or after a fade animation, then updates the top bar, the center view
 * and the occultation view.
 */
class AnimateButtonsAction internal constructor(
    private val fragment: VisualizationMainFragment,
    private val animType: AnimationSpeed
) : (VisualizationView, () -> Unit) -> Unit {
    override fun invoke(p1: VisualizationView, defautBehavior: () -> Unit) {
        // When the fragment is not resumed, only the default behavior runs and the pending pair is
        // left untouched.
        if (!fragment.isResumed) {
            defautBehavior()
            return
        }

        // Clear the pending state
        val viewState = fragment.viewInitializationPending
        viewState.first = false
        viewState.second = null

        // Re-applies the presenter's current state to the presenter before any menu is rebuilt.
        AppCore.instance().configuratorPresenter().applyState(AppCore.instance().configuratorPresenter().currentState())

        val activity = fragment.requireActivity()
        val animType = animType
        val nextMode = AppCore.instance().project().mode3d
        val controlsMenu = p1.controlsMenu
        val buttonContainers = p1.buttonContainers
        // The instant path runs both callbacks in this order; the fade path passes them to
        // ShowButtonsTask instead.
        val buttons = arrayOf(ButtonsReadyCallback(p1), EditorModeListener(p1))
        // The button and group maps are emptied before the menus are rebuilt; ShowHelpStep later
        // looks buttons and groups up in them by key.
        controlsMenu.buttons.clear()
        controlsMenu.buttonGroups.clear()

        //define if we're in the tablet special mode (menu not at the bottom)
        val context = buttonContainers.context
        val left = buttonContainers.getLayout(TalrerelButtonLayout.Side.LEFT)
        val right = buttonContainers.getLayout(TalrerelButtonLayout.Side.RIGHT)
        val top = buttonContainers.getLayout(TalrerelButtonLayout.Side.TOP)
        val bot = buttonContainers.getLayout(TalrerelButtonLayout.Side.BOTTOM)
        val resources = context.resources
        // True only for a tablet whose configurator menu is not at the bottom: is_tablet true with
        // configurator_menu_bottom_ui false gives true, and every other pair gives false. Each
        // resource is read once and is then served from boolResCache by its id.
        var actualMode = ControlsMenu.boolResCache
            .getOrPut(R.bool.is_tablet) { resources.getBoolean(R.bool.is_tablet) }
                && !ControlsMenu.boolResCache
            .getOrPut(R.bool.configurator_menu_bottom_ui) { resources.getBoolean(R.bool.configurator_menu_bottom_ui) }

        val rotation90Mode = AppCore.instance().project().mode3d
        // Ordinal 0 rebuilds at once and ordinal 1 fades out first; any other ordinal changes no
        // layout here.
        when (animType.ordinal) {
            0 -> {
                controlsMenu.configureLayouts(buttonContainers, rotation90Mode)
                val fades = ArrayList<Animator>()
                controlsMenu.animateButtonsIn(fades, left, controlsMenu.buildMainMenu(left, rotation90Mode, actualMode))
                controlsMenu.animateButtonsIn(fades, right, controlsMenu.buildEditorMenu(right, rotation90Mode, actualMode))
                controlsMenu.animateButtonsIn(fades, top, controlsMenu.buildProjectMenu())
                controlsMenu.animateButtonsIn(fades, bot, controlsMenu.buildCaptureMenu(bot, rotation90Mode, actualMode))
                // At once: the fades end as they start.
                AnimatorSet().apply { duration = 0; playTogether(fades); start() }
                // The callbacks run after the set has started, in array order.
                for (i in buttons.indices) {
                    buttons[i].execute()
                }
            }
            1 -> {

                val task =
                    ShowButtonsTask(controlsMenu, buttonContainers, actualMode, buttons)

                val animationSet = AnimatorSet()
                val restoreAlpha = ArrayList<Animator>()
                // Fade-out animators for all four sides go into one list, so they play together.
                controlsMenu.animateButtonsOut(restoreAlpha, buttonContainers.getLayout(TalrerelButtonLayout.Side.LEFT))
                controlsMenu.animateButtonsOut(restoreAlpha, buttonContainers.getLayout(TalrerelButtonLayout.Side.RIGHT))
                controlsMenu.animateButtonsOut(restoreAlpha, buttonContainers.getLayout(TalrerelButtonLayout.Side.TOP))
                controlsMenu.animateButtonsOut(restoreAlpha, buttonContainers.getLayout(TalrerelButtonLayout.Side.BOTTOM))
                // The set's duration is applied to every child, so all four fades last 200 ms.
                animationSet.duration = 200
                animationSet.playTogether(restoreAlpha)
                // The listener receives the mode and the task; this method builds no new menu on
                // this path.
                animationSet.addListener(HideAnimationListener(controlsMenu, buttonContainers, rotation90Mode, task))
                animationSet.start()
            }
            else -> {
            }
        }
        val topBar = p1.topBar
        // The top bar is refreshed only when its mode differs from the project's, with the buttons
        // updated before the title.
        if (topBar.mode3d != nextMode) {
            topBar.mode3d = nextMode
            topBar.updateButtons()
            topBar.updateTitle()
        }

        // Mask editing is set on every call and is on only in MASK_EDITOR mode.
        AppCore.instance().configuratorPresenter().setMaskEditing(nextMode == Mode3d.MASK_EDITOR)
        p1.centerview.show(activity, VisualizationViewHolder.CenterContent.EMPTY)
        // Modes with ordinal 3 or 11 fade the occultation view in; every other mode fades it out.
        val animationEndAction = if (nextMode.ordinal == 3 || nextMode.ordinal == 11) {
            AlphaAnimation.ALPHA_IN
        } else {
            AlphaAnimation.ALPHA_OUT
        }
        // The runnable is posted rather than run, so it executes later from the view's message
        // queue.
        p1.occultationView.post(OccultationRunnable(p1, animationEndAction))

        fragment.touchEventHandler.reset()
        RefreshReceiver(p1)
    }
}
