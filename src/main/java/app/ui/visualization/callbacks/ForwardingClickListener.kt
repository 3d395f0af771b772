/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view through.
 */
package app.ui.visualization.callbacks

import android.view.View

class ForwardingClickListener(private val delegate: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        delegate(view)
    }
}
