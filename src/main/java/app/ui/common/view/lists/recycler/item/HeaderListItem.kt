/*
 * An expandable FlexibleAdapter header whose content, order and identity all come from the
 * SearchItem it wraps.
 */
package app.ui.common.view.lists.recycler.item

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.ExpandableViewHolder
import ui.recycler.item.ListItem

/** A header of a list that opens on its sub-items, and shows [item]. */
abstract class HeaderListItem(private val item: SearchItem) :
    AbstractExpandableHeaderItem<ExpandableViewHolder, ISectionable<*, *>>(), ListItem<SearchItem, ExpandableViewHolder> {

    override fun type() = ListItem.ItemKind.OTHER

    override fun content() = item

    /**
     * Sorts by SearchItem's own order, comparing against the other item's content.
     */
    override fun compareTo(other: ListItem<SearchItem, ExpandableViewHolder>) = item.compareTo(other.content())

    /**
     * Two headers are equal when both wrap equal items, whatever their subclass; hashCode uses the
     * same item, so the two stay consistent.
     */
    override fun equals(other: Any?) = other is HeaderListItem && other.item == item

    override fun hashCode() = item.hashCode()
}
