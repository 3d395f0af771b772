/*
 * Forwards a click on a view to onItemClick of the owner's adapter, passing the owner and the
 * position fixed at construction, so it does not follow later moves of the item.
 */
package app.ui.partchooser.item

import android.view.View

class ItemClickListener(
    private val owner: PartChooserAdapter.PartChooserFragment,
    flag: Boolean,
    listener: PartChooserAdapter.PartChooserListener,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.adapter.onItemClick(owner, position)
    }
}
