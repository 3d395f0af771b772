/*
 * On click, passes the captured CategoryItem and Furniture to every listener of that item's
 * childAdapter.
 */
package app.cart.adapter

import android.view.View
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureClickListener constructor(
    val holder: CategoryChildAdapter.CategoryItem,
    val furniture: Furniture
) : View.OnClickListener {
    override fun onClick(v: View) {
        for (listener in holder.childAdapter.listeners) listener.onFurnitureInfoClicked(
            holder,
            furniture
        )
    }

}
