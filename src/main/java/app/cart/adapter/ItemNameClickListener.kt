/*
 * On click, sends nameHolder.link to every listener's showMessage. A null link throws at the first
 * listener.
 */
package app.cart.adapter

import android.view.View

class ItemNameClickListener(
    val holder: CategoryChildAdapter.CategoryItem,
    val nameHolder: CategoryChildAdapter.Content
) : View.OnClickListener {
    override fun onClick(v: View) {
        for (listener in holder.childAdapter.listeners) listener.showMessage(
            nameHolder.link!!
        )
    }

}
