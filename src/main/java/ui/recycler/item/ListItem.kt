/*
 * Combines FlexibleAdapter's item type with an ordering and a typed content accessor, so lists can
 * sort their items and read their contents.
 */
package ui.recycler.item

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * An item of the app's lists: a header or footer spacer, or an OTHER item holding content.
 * Items sort headers first, then contents, then footers.
 */
interface ListItem<RAW, VH : RecyclerView.ViewHolder> : IFlexible<VH>, Comparable<ListItem<RAW, VH>> {
    enum class ItemKind {
        HEADER,
        FOOTER,
        OTHER
    }

    fun type(): ItemKind

    fun content(): RAW
}
