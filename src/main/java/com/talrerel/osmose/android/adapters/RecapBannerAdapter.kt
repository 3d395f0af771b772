/*
 * Lists recap entries in the top banner. Each EntryItem forces its view to the adapter's fixed
 * width and shows the furniture's name, with the count in front when there is more than one. Items
 * are equal when their configurations are equal, so the adapter treats entries for the same
 * configuration as the same item whatever their counts.
 */
package com.talrerel.osmose.android.adapters

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.models.RecapEntry
import com.talrerel.osmose.android.poldem.noeme.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import ui.recycler.BaseItemAdapter

/**
 * The configurator top banner's recap list: one item per recap entry, [itemWidth] wide, with the
 * furniture's name and, for several of the same, their count.
 */
class RecapBannerAdapter(fragment: Fragment, private val itemWidth: Int) : BaseItemAdapter<RecapBannerAdapter.EntryItem>() {

    init {
        fragmentReference = WeakReference(fragment)
    }

    inner class EntryItem(val entry: RecapEntry) : AbstractFlexibleItem<EntryItem.Holder>() {

        override fun getLayoutRes(): Int = R.layout.visualization_top_bar_recap_item

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = Holder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: Holder, position: Int, payloads: MutableList<Any>) {
            // Set on every bind, because a recycled holder may carry another width.
            holder.itemView.layoutParams.width = itemWidth
            val configuration = entry.configuration
            // A configuration without furniture gets an empty name. With count 3 and name "Chair",
            // the text is "3 × Chair"; with count 1 it is just "Chair".
            val name = if (configuration.hasFurniture()) configuration.furniture().name() else ""
            holder.name.text = if (entry.count > 1) "${entry.count} × $name" else name
        }

        override fun equals(other: Any?): Boolean = other is EntryItem && other.entry.configuration == entry.configuration

        override fun hashCode(): Int = entry.configuration.hashCode()

        inner class Holder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
            val name: TextView = view.findViewById(R.id.visualization_top_bar_recap_item_name)
        }
    }
}
