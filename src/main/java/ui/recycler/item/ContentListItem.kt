/*
 * A list item for FlexibleAdapter that belongs to a section header H and is one of three kinds: a
 * header spacer, a footer spacer, or a content row wrapping a comparable value. Header and footer
 * items use fixed layouts and only resize their view to specialItemSize, along the scroll
 * direction. Content items pass layout, holder creation and binding on to the abstract Internal
 * methods that subclasses implement. Items sort with headers first, footers last and content in
 * the natural order of RAW.
 */
package ui.recycler.item

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.poldem.noeme.R
import app.common.util.ObjectUtils
import ui.recycler.item.ListItem.ItemKind
import ui.recycler.item.ListItem.ItemKind.FOOTER
import ui.recycler.item.ListItem.ItemKind.HEADER
import ui.recycler.item.ListItem.ItemKind.OTHER
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IHeader

/**
 * Same header, footer and content split as ListItem2, with a holder passed through to the
 * AbstractSectionableItem superclass.
 */
abstract class ContentListItem<RAW : Comparable<RAW>, VH : FlexibleViewHolder, H : IHeader<*>> protected constructor(
    protected val type: ItemKind,
    var content: RAW?,
    holdex: H?,
    protected val specialItemSize: Int,
    protected val isHorizontalScroll: Boolean = false
) : ListItem<RAW, VH>, AbstractSectionableItem<VH, H>(holdex) {
    /**
     * Builds a header or footer spacer; such an item has no content and no section header.
     */
    protected constructor(
        isFooter: Boolean, specialItemSize: Int, isHorizontalScroll: Boolean = false
    ) : this(
        if (isFooter) FOOTER else HEADER,
        null,
        null,
        specialItemSize,
        isHorizontalScroll
    ) {
    }

    /**
     * Builds a content row with size 0, since specialItemSize is used only by spacers.
     */
    protected constructor(content: RAW, holdex: H?) : this(OTHER, content, holdex, 0, false) {}

    override fun type(): ItemKind {
        return type
    }

    /**
     * Valid only for OTHER items; header and footer items hold null content.
     */
    override fun content(): RAW {
        return content!!
    }

    override fun getLayoutRes(): Int {
        return when (type) {
            HEADER -> R.layout.utils_list_header
            FOOTER -> R.layout.utils_list_footer
            OTHER -> getLayoutResInternal()
        }
    }

    /**
     * Spacers get the holder from createEmptyViewHolderInternal, and only content rows get a full
     * holder.
     */
    override fun createViewHolder(v: View, adapter: FlexibleAdapter<IFlexible<*>>): VH {
        return when (type) {
            HEADER, FOOTER -> createEmptyViewHolderInternal(adapter, v)
            OTHER -> createViewHolderInternal(adapter, v)
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, h: VH, position: Int, payloads: MutableList<Any>
    ) {
        when (type) {
            HEADER, FOOTER -> {
                // -1 is MATCH_PARENT: in a vertical list a spacer is specialItemSize pixels tall
                // and as wide as the parent, and in a horizontal list the sizes swap.
                val layoutParams = h.itemView.layoutParams
                if (isHorizontalScroll) {
                    layoutParams.height = -1
                    layoutParams.width = specialItemSize
                } else {
                    layoutParams.height = specialItemSize
                    layoutParams.width = -1
                }
                h.itemView.layoutParams = layoutParams
            }
            OTHER -> bindViewHolderInternal(adapter, h, position, payloads)
        }
    }

    /**
     * Same kinds compare equal except content, which uses RAW's order; otherwise a HEADER on this
     * side gives -1, a FOOTER gives 1, and the other side's kind decides. Example: content vs
     * header gives 1 and content vs footer gives -1.
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        return if (type == other.type()) {
            if (type == OTHER) {
                content!!.compareTo(other.content())
            } else {
                0
            }
        } else if (type == HEADER) {
            -1
        } else if (type == FOOTER) {
            1
        } else if (other.type() == HEADER) {
            1
        } else if (other.type() == FOOTER) {
            -1
        } else {
            0
        }
    }

    protected abstract fun createViewHolderInternal(
        adapter: FlexibleAdapter<*>, v: View
    ): VH

    protected abstract fun createEmptyViewHolderInternal(
        adapter: FlexibleAdapter<*>, v: View
    ): VH

    protected abstract fun bindViewHolderInternal(
        adapter: FlexibleAdapter<*>, h: VH, position: Int, payloads: List<*>
    )

    @LayoutRes
    protected abstract fun getLayoutResInternal(): Int

    /**
     * Equality and hashCode use only the kind and the content; the section header, the size and
     * the scroll direction are ignored, so any two footers are equal.
     */
    override fun equals(other: Any?): Boolean {
        try {
            if (other !is ContentListItem<*, *, *>) return false
            val cmp = other
            return if (!ObjectUtils.equal(type, cmp.type)) {
                false
            } else if (!ObjectUtils.equal(content, cmp.content)) {
                false
            } else {
                true
            }
        } catch (e: ClassCastException) {
        }
        return false
    }

    override fun hashCode(): Int {
        return ObjectUtils.hash(
            ObjectUtils.hash(0, type), content
        )
    }
}
