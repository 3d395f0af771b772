/*
 * Passes the chosen variant's index, as the position argument of onVariantChanged, to every
 * listener of the item's adapter, walking a copy of the listener list.
 */
package app.cart.adapter

import android.view.View
import android.widget.AdapterView
import app.cart.content.ConfigurationContent

/** A cart row's variant list chose the variant at its position: the adapter's listeners hear of it. */
class VariantChangeListener(
    private val item: CartAdapter.CartItem,
    private val content: ConfigurationContent,
    private val position: Int,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, variant: Int, id: Long) {
        // Index 0 is skipped, which also ignores the selection a Spinner reports when it is first
        // laid out.
        if (variant == 0) return
        item.adapter.listeners.toList().forEach { it.onVariantChanged(content, variant) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
