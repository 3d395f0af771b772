/*
 * A click closes the host's controller; a null from getController() makes the !! throw.
 */
package app.ui.visualization.callbacks

import android.view.View

class CloseToolClickListener(private val owner: ItemsScrollHost) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.getController()!!.close()
    }
}
