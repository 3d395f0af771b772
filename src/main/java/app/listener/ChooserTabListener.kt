/*
 * Callbacks from the part chooser's tab strip to its owner.
 */
package app.listener

import app.shared.product.android.model.tabs.ChooserTab

/** Told of the part chooser's strip: a tab clicked, or the tabs' selection to show again. */
interface ChooserTabListener {
    fun onTabClicked(tab: ChooserTab)

    fun onTabsStateChanged()
}
