package app.ui.showcase

import android.view.View

/**
 * Click listener forwarding the clicked view to [action].
 */
class OnClickForwarder(
    private val action: (View) -> Unit
) : View.OnClickListener {

    /**
     * Forwards every click unchanged; the listener adds no filtering or debouncing.
     */
    override fun onClick(view: View) {
        action(view)
    }
}
