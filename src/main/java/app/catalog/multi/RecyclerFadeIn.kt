/*
 * Callback that ignores the screen it receives and fades the stored RecyclerView in with an alpha
 * animation.
 */
package app.catalog.multi

import androidx.recyclerview.widget.RecyclerView
import app.ui.showcase.ScreenBase
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

class RecyclerFadeIn(
    val recyclerView: RecyclerView,
) : (ScreenBase) -> Unit {
    override fun invoke(p1: ScreenBase) {
        ViewAnimator(
            recyclerView,
            AnimationType.ALPHA_IN,
            null
        ).apply {
            // Shortens the fade to a duration of 100.
            duration = 100L
        }.start()
    }
}
