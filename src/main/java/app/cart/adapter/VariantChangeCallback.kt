/*
 * Every selection runs a ListRefreshAction for the item, including the one a Spinner reports when
 * it is first laid out; onNothingSelected does nothing.
 */
package app.cart.adapter

import android.view.View
import android.widget.AdapterView

/** A recap row's variant list chose another variant: the recap's list is refreshed (ListRefreshAction). */
class VariantChangeCallback(private val item: RecapSection.RecapItem) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ListRefreshAction(item)()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
