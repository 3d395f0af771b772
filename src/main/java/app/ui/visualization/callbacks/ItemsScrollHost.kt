/*
 * Gives a close button the tool's controller, possibly null, whose close ends the tool.
 */
package app.ui.visualization.callbacks

/** A tool's page of scrolling items, whose close button ([CloseToolClickListener]) closes the tool through its controller. */
interface ItemsScrollHost {
    fun getController(): Controller?

    interface Controller {
        fun close()
    }
}
