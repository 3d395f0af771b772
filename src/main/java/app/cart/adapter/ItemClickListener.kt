/*
 * The action number and position are fixed when the listener is created. With a null item, the
 * click does nothing.
 */
package app.cart.adapter

import android.view.View

/** A tap on a button of a list item: hands the action and the item's position to the item. */
class ItemClickListener<T : ItemClickListener.Target?>(
    private val action: Int,
    private val position: Int,
    private val item: T
) : View.OnClickListener {

    /** An item whose buttons run actions, by number. */
    interface Target {
        fun onItemAction(action: Int, position: Int)
    }

    override fun onClick(view: View) {
        item?.onItemAction(action, position)
    }
}
