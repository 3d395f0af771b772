/*
 * Shows, moves or hides the step-by-step help bubble in the visualization's help container. For a
 * step, the help type selects an anchor button, a position and size resources. These build a
 * HelpTarget; the fragment fills the bubble, and its placement and highlight path are computed
 * before it fades in. If a bubble was already shown and the target is not immediate, position and
 * size also animate over 400 ms; otherwise the final size is set at once. A null step fades the
 * current bubble out and hides the step help.
 */
package app.ui.visualization.callbacks

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import app.project.ui.StepByStep
import app.project.ui.AnimationType as ViewAnimation
import app.project.ui.ViewAnimator
import app.project.ui.ViewUtils
import app.project.ui.common.help.HideFinishedCallback
import app.project.ui.common.help.ResizeFinishedRunnable
import app.visualization.menu.ControlsMenu

class StepHelpDisplayer(private val fragment: VisualizationMainFragment, private val step: StepByStep.Step?) : (VisualizationHost) -> Unit {

    override fun invoke(views: VisualizationHost) {
        if (step != null) {
            val buttonId: ControlsMenu.ControlButton?
            val position: TalrerelButtonContainer.HelpPosition
            val heightDimen: Int
            val widthDimen: Int

            // The type is mapped by ordinal, so reordering its enum constants changes the layout
            // each type gets; only ordinals 0, 1 and 2 are supported.
            when (step.help.type.ordinal) {
                // Only ordinal 0 anchors the bubble to the step's button; ordinals 1 and 2 have no
                // button and sit at the center or the bottom.
                0 -> {
                    buttonId = step.help.button
                    position = TalrerelButtonContainer.HelpPosition.BUTTON
                    heightDimen = R.dimen.visualization_step_by_step_help_height
                    widthDimen = R.dimen.visualization_step_by_step_help_width
                }
                1 -> {
                    buttonId = null
                    position = TalrerelButtonContainer.HelpPosition.CENTER
                    heightDimen = R.dimen.visualization_step_by_step_help_center_photo_height
                    widthDimen = R.dimen.visualization_step_by_step_help_center_photo_width
                }
                2 -> {
                    buttonId = null
                    position = TalrerelButtonContainer.HelpPosition.BOTTOM
                    heightDimen = R.dimen.visualization_step_by_step_help_gif_height
                    widthDimen = R.dimen.visualization_step_by_step_help_gif_width
                }
                else -> {
                    // Any other ordinal throws before the container is touched, so no partial
                    // state is left behind.
                    throw IllegalArgumentException("Unsuported step type : ${step.help.type}")
                }
            }

            // Create configuration
            val helpContainer = views.containers()
            // Dimensions resolve to whole pixels, height before width; the last argument is true
            // only for the step with index 0.
            val configuration = TalrerelButtonContainer.HelpTarget(
                buttonId,
                position,
                views.resources.getDimensionPixelOffset(heightDimen),
                views.resources.getDimensionPixelOffset(widthDimen),
                step.index == 0
            )

            // Then, show it in the help container
            val wasHidden = helpContainer.current == null
            // wasHidden is read before current is replaced, and running animations on the bubble
            // are cancelled first so they stop changing it.
            ViewUtils.cancelAnimations(helpContainer.bigHelpView)
            helpContainer.current = configuration
            // Both highlight areas are cleared for the new step; the null-step branch later
            // restores highlightArea from savedHighlightArea.
            helpContainer.highlightArea = null
            helpContainer.savedHighlightArea = null
            // Called before new animators are added to propertyAnimators and animatorSets below.
            helpContainer.clearAnimators()
            if (wasHidden) {
                // A bubble shown for the first time starts fully transparent before its fade-in.
                helpContainer.bigHelpView.alpha = 0.0f
            }
            // Background and border paints start at alpha 0 and are raised to 255 by animateAlpha
            // below.
            helpContainer.backgroundPaint.alpha = 0
            helpContainer.borderPaint.alpha = 0
            helpContainer.animationDone = false
            fragment.fillStepHelp(helpContainer.bigHelpView, step)
            // The pair's first holds x and y at indexes 0 and 1, the target of the slide; second
            // is an optional highlight path. current!! holds because current was just set.
            val placement = helpContainer.computePlacement(
                configuration,
                helpContainer.current!!.height,
                helpContainer.current!!.width
            )
            val path = placement.second
            if (path != null) {
                helpContainer.highlightPath.set(path)
            } else {
                // A null path resets highlightPath, so no highlight from the previous step
                // remains.
                helpContainer.highlightPath.reset()
            }
            ViewAnimator(helpContainer.bigHelpView, ViewAnimation.ALPHA_IN, null).start()
            // The second argument is 0 for a first showing and 400 when another bubble was shown,
            // matching the 400 ms resize below.
            helpContainer.animateAlpha(255, if (wasHidden) 0 else 400)
            // Example: going from one shown step to the next animates; showing step 0 on an empty
            // container, or any immediate target, takes the else branch.
            if (!wasHidden && !configuration.immediate) {
                // Animate from the current size and position to the new ones
                val height = helpContainer.bigHelpView.height
                val width = helpContainer.bigHelpView.width
                // helpSize starts at the bubble's on-screen size, so the animators begin from what
                // is visible.
                helpContainer.helpSize.set(width, height)
                // Measuring with AT_MOST caps the bubble at that size, and the layout call reuses
                // its present bounds, so it keeps its old frame until helpSize changes.
                helpContainer.bigHelpView.measure(
                    View.MeasureSpec.makeMeasureSpec(helpContainer.helpSize.x, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(helpContainer.helpSize.y, View.MeasureSpec.AT_MOST)
                )
                helpContainer.bigHelpView.layout(
                    helpContainer.bigHelpView.left,
                    helpContainer.bigHelpView.top,
                    helpContainer.bigHelpView.right,
                    helpContainer.bigHelpView.bottom
                )
                helpContainer.requestLayout()
                // The slide to the placement's x and y is kept in propertyAnimators so later
                // clearAnimators calls can reach it.
                val propertyAnimator = helpContainer.bigHelpView.animate()
                    .x(placement.first[0].toFloat())
                    .y(placement.first[1].toFloat())
                    .setDuration(400L)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                helpContainer.propertyAnimators.add(propertyAnimator)
                propertyAnimator.start()
                // Width and height animate separately, each frame writing helpSize and requesting
                // layout; e.g. 300 to 500 px passes 400 at the midpoint.
                val widthAnimator = ValueAnimator.ofInt(width, configuration.width)
                widthAnimator.addUpdateListener {
                    helpContainer.helpSize.x = it.animatedValue as Int
                    helpContainer.requestLayout()
                }
                val heightAnimator = ValueAnimator.ofInt(height, configuration.height)
                heightAnimator.addUpdateListener {
                    helpContainer.helpSize.y = it.animatedValue as Int
                    helpContainer.requestLayout()
                }
                // Same 400 ms and interpolator as the slide, so size and position finish together.
                val set = AnimatorSet()
                set.setDuration(400L).setInterpolator(AccelerateDecelerateInterpolator())
                set.playTogether(heightAnimator, widthAnimator)
                helpContainer.animatorSets.add(set)
                set.start()
                // Posted 400 ms later, when the animations end.
                helpContainer.animationHandler.postDelayed(ResizeFinishedRunnable(helpContainer), 400L)
            } else {
                // Without animation the container is marked done and helpSize jumps to the target
                // width and height.
                helpContainer.animationDone = true
                helpContainer.helpSize.set(helpContainer.current!!.width, helpContainer.current!!.height)
            }
        } else {
            val helpContainer = views.containers()
            // With no bubble shown, only hideStepHelp runs.
            if (helpContainer.current != null) {
                helpContainer.clearAnimators()
                helpContainer.animationDone = true
                // Captured so HideFinishedCallback receives the configuration being hidden once
                // the fade-out ends.
                val previous = helpContainer.current
                helpContainer.highlightArea = helpContainer.savedHighlightArea
                val animator = ViewAnimator(helpContainer.bigHelpView, ViewAnimation.ALPHA_OUT, null)
                animator.onEnd = HideFinishedCallback(helpContainer, previous)
                animator.start()
                // Paints drop to alpha 0 with 0 as the second argument while the bubble fades out.
                helpContainer.animateAlpha(0, 0)
            }
            // Runs whether or not a bubble was shown.
            views.hideStepHelp()
        }
    }
}
