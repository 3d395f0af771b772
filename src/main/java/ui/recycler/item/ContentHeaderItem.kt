/*
 * A header item wrapping a Category. Equality and hash follow the category, so two headers for one
 * category are the same item to the adapter.
 */
package ui.recycler.item

import com.talrerel.osmose.core.model.objects.server.Category
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.viewholders.FlexibleViewHolder

/** The header of a section of categories, showing its category; it sorts before the contents. */
abstract class ContentHeaderItem(private val content: Category) : AbstractHeaderItem<FlexibleViewHolder>(),
    ListItem<Category, FlexibleViewHolder> {
    override fun type() = ListItem.ItemKind.HEADER

    override fun content(): Category = content

    /**
     * Any header compares equal to another header and before every non-header; it never sorts
     * after anything.
     */
    override fun compareTo(other: ListItem<Category, FlexibleViewHolder>): Int = if (other.type() == ListItem.ItemKind.HEADER) 0 else -1

    override fun equals(other: Any?): Boolean = other is ContentHeaderItem && other.content == content

    override fun hashCode(): Int = content.hashCode()
}
