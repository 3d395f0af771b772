/*
 * Builds one door-count button into the item count grid; a tap stores that count as the ITEM_COUNT
 * parameter of the fragment's catalog controller, then reruns ItemCountSetup on the same holder so
 * the highlight follows the stored value.
 */
package app.catalog.multi

import android.view.LayoutInflater
import android.widget.Button
import app.controller.parametric.ParametricAttributes
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment.ItemCountHolder
import com.talrerel.osmose.android.poldem.noeme.R

/** Adds the button of [count] doors to the grid; a tap chooses that count. */
class DoorButtonSetup(
    private val fragment: CatalogParametricItemCountFragment,
    private val inflater: LayoutInflater,
    private val count: Int
) : (ItemCountHolder) -> Unit {
    override fun invoke(holder: ItemCountHolder) {
        val button = Button(inflater.context)
        button.text = count.toString()
        button.setBackgroundResource(R.drawable.parametric_door_button)
        button.setOnClickListener {
            // Throws if the fragment has no catalog controller at the time of the tap.
            fragment.catalogController!!.parameters.put(ParametricAttributes.Key.Kind.ITEM_COUNT, count)
            ItemCountSetup(fragment)(holder)
        }
        // The map entry is what ItemCountSetup walks to mark the selection, so a button left out
        // of it would never be highlighted.
        holder.buttons[count] = button
        holder.grid.addView(button)
    }
}
