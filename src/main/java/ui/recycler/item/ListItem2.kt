/*
 * A FlexibleAdapter list item that is one of three kinds: a header spacer, a footer spacer, or a
 * content row wrapping a comparable value. Spacers use fixed header and footer layouts and are
 * sized to specialItemSize along the scroll direction; content rows pass layout, holder creation
 * and binding on to the abstract Internal methods. compareTo puts headers first, footers last and
 * content in RAW's natural order. Every instance is set to be neither draggable nor swipeable.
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
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

abstract class ListItem2<RAW : Comparable<RAW>, VH : FlexibleViewHolder>(
    protected val type: ItemKind,
    val content: RAW?,
    protected val specialItemSize: Int,
    protected val isHorizontalScroll: Boolean
) : AbstractFlexibleItem<VH>(), ListItem<RAW, VH> {

    constructor(
        isFooter: Boolean, specialItemSize: Int, isHorizontalScroll: Boolean
    ) : this(
        if (isFooter) FOOTER else HEADER,
        null,
        specialItemSize,
        isHorizontalScroll
    )

    /**
     * A content row always has size 0 and vertical sizing, because those values apply only to
     * spacers.
     */
    constructor(content: RAW) : this(OTHER, content, 0, false)

    override fun type(): ItemKind = type

    /**
     * Throws for header and footer items, whose content is null.
     */
    override fun content(): RAW = content!!

    override fun getLayoutRes(): Int = when (type) {
        HEADER -> R.layout.utils_list_header
        FOOTER -> R.layout.utils_list_footer
        OTHER -> getLayoutResInternal()
    }

    override fun createViewHolder(
        v: View, adapter: FlexibleAdapter<IFlexible<*>>
    ): VH = when (type) {
        HEADER, FOOTER -> createEmptyViewHolderInternal(adapter, v)
        OTHER -> createViewHolderInternal(adapter, v)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: MutableList<Any>
    ) {
        when (type) {
            HEADER, FOOTER -> {
                // With -1 (MATCH_PARENT), a vertical spacer is specialItemSize pixels tall and as
                // wide as the parent; a horizontal one swaps the two sizes.
                val layoutParams = holder.itemView.layoutParams
                if (isHorizontalScroll) {
                    layoutParams.height = -1
                    layoutParams.width = specialItemSize
                } else {
                    layoutParams.height = specialItemSize
                    layoutParams.width = -1
                }
                holder.itemView.layoutParams = layoutParams
            }
            OTHER -> bindViewHolderInternal(adapter, holder, position, payloads)
        }
    }

    /**
     * Example: header vs content gives -1, content vs footer gives -1, footer vs header gives 1,
     * and two content rows compare their values.
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int = when {
        type == other.type() -> if (type == OTHER) {
            content!!.compareTo(other.content())
        } else 0
        type == HEADER -> -1
        type == FOOTER -> 1
        other.type() == HEADER -> 1
        else -> if (other.type() == FOOTER) -1 else 0
    }

    protected abstract fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View): VH

    protected abstract fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View): VH

    protected abstract fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: VH, position: Int, payloads: List<*>)

    @LayoutRes
    protected abstract fun getLayoutResInternal(): Int

    /**
     * Unlike ContentListItem, equality also compares specialItemSize, so two footers with
     * different sizes are not equal.
     */
    override fun equals(obj: Any?): Boolean {
        try {
            if (obj !is ListItem2<*, *>) return false
            val cmp = obj
            if (!ObjectUtils.equal(type, cmp.type)) return false
            if (!ObjectUtils.equal(content, cmp.content)) return false
            return if (!ObjectUtils.equal(
                    specialItemSize,
                    cmp.specialItemSize
                )
            ) false else true
        } catch (e: ClassCastException) {
        }
        return false
    }

    /**
     * Hashes the same three fields that equals compares, so equal items hash alike.
     */
    override fun hashCode(): Int = ObjectUtils.hash(
        ObjectUtils.hash(ObjectUtils.hash(0, type), content),
        specialItemSize
    )

    /**
     * Runs for every constructor.
     */
    init {
        setDraggable(false)
        setSwipeable(false)
    }
}
