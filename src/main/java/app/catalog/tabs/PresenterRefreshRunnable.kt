/*
 * Tells the holder's chooser listener that the selection changed, skipping the call before start.
 */
package app.catalog.tabs

class PresenterRefreshRunnable(val holder: PartChooserController) : Runnable {
    override fun run() {
        if (!holder.hasStarted)
            return
        holder.chooserListener?.onSelectionChanged()
    }
}
