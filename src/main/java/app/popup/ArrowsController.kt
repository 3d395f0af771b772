/*
 * Shows and hides a pair of next and previous arrow image views by fading them, and remembers
 * which of the two are visible. showNext and showPrevious merge their arrow into the state and
 * start a fade-in. hideIcons fades out only the arrows that state records as shown, then resets
 * it. Both views are looked up by id on first use and kept, so the layout holding them must
 * already be attached to root by then. onCreate2 restores the state from a Bundle under stateKey,
 * and ItemPopup.saveState writes it there.
 */
package app.popup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase

/**
 * key only feeds stateKey, so controllers built with different keys can share one Bundle.
 */
class ArrowsController(
    key: Any,
    root: View,
    @field:IdRes val nextId: Int,
    @field:IdRes val previousId: Int
) :
    ScreenBase(root) {
    enum class ArrowsState {
        NO_ICONS,
        PREVIOUS_ICON,
        NEXT_ICON,
        ALL_ICONS
    }

    interface ArrowListener {
        fun onPreviousClicked()

        fun onNextClicked()
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        // With no Bundle, no entry or a null value, the state falls back to NO_ICONS.
        val saved = savedInstanceState?.getSerializable(stateKey) as ArrowsState?
        state = saved ?: ArrowsState.NO_ICONS

        // Both arrows start GONE whatever state was restored.
        val next = nextArrow
        if (next != null) next.visibility = View.GONE

        val previous = previousArrow
        if (previous != null) previous.visibility = View.GONE
    }


    /**
     * For example, ALL_ICONS fades out both arrows; NO_ICONS starts no animation but still leaves
     * the state at NO_ICONS.
     */
    fun hideIcons(animationSpeed: AnimationSpeed) {
        val currentState = state
        when (currentState) {
            ArrowsController.ArrowsState.ALL_ICONS -> {
                hidePrevious(animationSpeed)
                hideNext(animationSpeed)
            }

            ArrowsController.ArrowsState.NEXT_ICON -> hideNext(animationSpeed)
            ArrowsController.ArrowsState.PREVIOUS_ICON -> hidePrevious(animationSpeed)
            else -> {}
        }
        state = ArrowsController.ArrowsState.NO_ICONS
    }

    /**
     * Only onCreate2, hideIcons, showNext and showPrevious change this.
     */
    var state: ArrowsState = ArrowsState.NO_ICONS
        private set(value) {
            field = value
        }

    /**
     * ItemPopup passes its prefixed "PopupArrows" key here, so each popup gets its own entry.
     */
    val stateKey: String = "HOME_FRAGMENT_ICONS_STATE_TAG" + key.toString()

    /**
     * A null arrow means the id was not found, and then nothing animates.
     */
    private fun hideNext(animationSpeed: AnimationSpeed?) {
        val arrow = nextArrow
        if (arrow != null) {
            val animator = ViewAnimator(
                arrow, AnimationType.ALPHA_OUT
            )
            animator.setSpeed(animationSpeed)
            animator.start()
        }
    }

    private fun hidePrevious(animationSpeed: AnimationSpeed?) {
        val arrow = previousArrow
        if (arrow != null) {
            val animator = ViewAnimator(
                arrow, AnimationType.ALPHA_OUT
            )
            animator.setSpeed(animationSpeed)
            animator.start()
        }
    }

    /**
     * The first read runs the lookup; later reads return the cached result.
     */
    private val nextArrow: ImageView?
        get() = nextArrowLazy.value

    private val previousArrow: ImageView?
        get() = previousArrowLazy.value

    /**
     * Records the arrow as shown, so that hideIcons fades it out.
     */
    fun showNext(animationSpeed: AnimationSpeed?) {
        // Merges rather than replaces: PREVIOUS_ICON becomes ALL_ICONS, NO_ICONS becomes
        // NEXT_ICON, and repeated calls leave NEXT_ICON unchanged.
        state = if (state == ArrowsState.PREVIOUS_ICON || state == ArrowsState.ALL_ICONS) ArrowsState.ALL_ICONS else ArrowsState.NEXT_ICON
        val arrow = nextArrow
        if (arrow != null) {
            val animator = ViewAnimator(
                arrow, AnimationType.ALPHA_IN
            )
            animator.setSpeed(animationSpeed)
            animator.start()
        }
    }

    fun showPrevious(animationSpeed: AnimationSpeed?) {
        // Mirror of showNext: NEXT_ICON becomes ALL_ICONS, NO_ICONS becomes PREVIOUS_ICON.
        state = if (state == ArrowsState.NEXT_ICON || state == ArrowsState.ALL_ICONS) ArrowsState.ALL_ICONS else ArrowsState.PREVIOUS_ICON
        val arrow = previousArrow
        if (arrow != null) {
            val animator = ViewAnimator(
                arrow, AnimationType.ALPHA_IN
            )
            animator.setSpeed(animationSpeed)
            animator.start()
        }
    }

    /**
     * lazy also caches a null result, so an access made before the arrow layout is in root keeps
     * returning null.
     */
    private val nextArrowLazy =
        lazy {
            findView(
                nextId
            ) as ImageView?
        }
    private val previousArrowLazy =
        lazy {
            findView(
                previousId
            ) as ImageView?
        }
}
