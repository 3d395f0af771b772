/*
 * Handles a toolbar click for the chooser fragment; the button index picks the action, which is
 * applied to the current tab. For search, the tab's controller flips its enabled flag, and the
 * tab's navigation is refreshed when it is a ChooserViewListener.
 */
package unnamed

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.ChooserViewListener
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import app.shared.product.android.model.tabs.ModeTab

/**
 * The part chooser's toolbar buttons: back (0) goes one page back in the shown tab, search (1)
 * turns the current controller's search on or off, which the tab's navigation shows.
 */
class ChooserButtonClick(private val button: Int, private val fragment: Chooser_Container) : View.OnClickListener {
    override fun onClick(view: View) {
        // With no current tab the click does nothing.
        val tab = fragment.currentTab ?: return
        when (button) {
            0 -> fragment.navigationFor(tab).goBack()
            1 -> {
                // Only a ModeTab with a registered controller can toggle search; other tabs ignore
                // the click.
                val controller = (tab as? ModeTab)?.let { fragment.tabControllers[it.mode] } ?: return
                controller.setSearchEnabled(!controller.getData().viewConfiguration.isSearchEnabled)
                (fragment.navigationFor(tab) as? ChooserViewListener)?.refresh()
            }
        }
    }
}
