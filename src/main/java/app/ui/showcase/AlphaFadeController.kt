package app.ui.showcase

import android.view.View
import app.support.AnimationFactory
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import ui.recycler.BaseItemAdapter

/**
 * Controller fading a view in or out, coalescing show and hide requests.
 */
class AlphaFadeController(
    val view: View
) {
    /**
     * True while a show is requested; show and hide requests only toggle this flag.
     */
    var pending: Boolean = false

    /**
     * @param animated whether the transition is animated.
     */
    fun requestShow(animated: Boolean = true) {
        // Repeated show requests before a hide post only one runnable.
        val shouldRun = !pending
        pending = true
        if (shouldRun) {
            view.post(ShowRunnable(this, animated))
        }
    }

    /**
     * Request to display the view, only if the [BaseItemAdapter] contains no item.
     */
    fun requestShowWhenReady(adapter: BaseItemAdapter<*>, animated: Boolean = true) {
        // Nothing happens when the adapter has items, even if a show is already pending.
        if (adapter.itemCount == 0) {
            val shouldRun = !pending
            pending = true
            if (shouldRun) {
                view.post(ShowRunnable(this, animated))
            }
        }
    }

    /**
     * Hide, unless we asked for show a few ms before.
     */
    fun scheduleHide() {
        // A hide only has an effect if a show was pending.
        val shouldRun = pending
        pending = false
        if (shouldRun) {
            // After the delay, fade reads pending again, so a show requested within 150 ms makes
            // this fade in instead.
            view.postDelayed({
                fade(true)
            }, 150)
        }
    }

    /**
     * Fade in/out this view.
     * @param animated if false, we don't animate the transition.
     */
    fun fade(animated: Boolean) {
        // The direction comes from the current flag, not from the caller.
        val type = if (pending) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
        AnimationFactory.create(
            view, "target",
            type, "animation",
            view, type, null
        ).run {
            speed = if (animated) AnimationSpeed.ANIMATE else AnimationSpeed.INSTANT
            start()
        }
    }
}
