/*
 * Feeds a part chooser's FlexibleAdapter with Row values, each a category title or a
 * PartChooserItem. PartChooserFragment, the list item for a Row, picks the header layout for
 * titles and binds item rows with a name, photo and click listener. Item is the empty spacer at
 * the end. Taps on item rows reach the listener, and after itemWidth changes onItemWidthChanged
 * must be called to redraw.
 */
package app.ui.partchooser.item

import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import eu.davidea.flexibleadapter.FlexibleAdapter
import ui.recycler.item.ListItem
import ui.recycler.item.ListItem2

/**
 * The rows of a part chooser's page: each category's title, then its items with their photos in
 * the adapter's photo style. A tap on an item goes to the [listener].
 */
class PartChooserAdapter(fragment: Fragment, photoCircular: Boolean, private val listener: PartChooserListener) :
    BasePartChooserAdapter<PartChooserAdapter.Row>(fragment, photoCircular) {

    /** The items' width when the page splits its width into columns (0: the holders' own). */
    var itemWidth = 0

    interface PartChooserListener {
        fun onItemClick(item: PartChooserItem, position: Int)
    }

    /** A row of the page: a category's [title], or one of its [item]s. */
    class Row(val title: String?, val item: PartChooserItem?) : Comparable<Row> {
        /** The rows keep the order in which the page gives them. */
        override fun compareTo(other: Row) = 0
    }

    /** The row's list item, which binds the row to its view. */
    inner class PartChooserFragment(row: Row) : SectionItem<PartChooserViewHolder>(row) {
        val adapter: PartChooserAdapter get() = this@PartChooserAdapter

        /**
         * A row without an item is a title row and gets the header layout; item rows use the
         * parent's layout.
         */
        override fun getLayoutResInternal() = if (content!!.item == null) R.layout.item_part_chooser_header else super.getLayoutResInternal()

        /**
         * Only item rows get a circular photo holder, and only when the adapter was made with
         * photoCircular.
         */
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View): PartChooserViewHolder =
            ItemViewHolder(v, adapter, content!!.item != null && photoCircular)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View): PartChooserViewHolder =
            ItemViewHolder(v, adapter, false)

        /**
         * Title rows set only their text and return, so no width, photo or click listener is
         * applied to them.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: PartChooserViewHolder, position: Int, payloads: List<*>) {
            val item = content!!.item
            if (item == null) {
                h.title.text = content!!.title
                return
            }
            // THEME items carry no part, so their name comes from the theme and their photo from
            // DefaultPhotoBinder; any other item must hold a BasePart.
            val part = if (item.type() == PartChooserItem.Type.THEME) null else item.part() as BasePart
            // An itemWidth of 0 or less leaves the view's width as laid out.
            if (itemWidth > 0) h.view.layoutParams.width = itemWidth
            h.title.text = part?.name() ?: item.theme().name()
            // The photo URL is null when the part has no photo, and PhotoBinder then gets null.
            if (part != null) PhotoBinder(part.photo()?.url(), this, part, item)(h.photo)
            else DefaultPhotoBinder(this, null)(h.photo)
            // The listener is given the position this row was bound at.
            h.view.setOnClickListener(ItemClickListener(this, photoCircular, listener, position))
        }
    }

    /** The spacer at the end of a page's rows, [size] high, or wide in a list that runs [across]. */
    inner class Item(footer: Boolean, size: Int, across: Boolean) : ListItem2<Row, EmptyViewHolder>(footer, size, across) {
        /**
         * The spacer has nothing to bind, so both holder factories make an EmptyViewHolder and
         * binding does nothing.
         */
        override fun getLayoutResInternal() = R.layout.utils_list_footer
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = EmptyViewHolder(v, adapter)
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = EmptyViewHolder(v, adapter)
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: EmptyViewHolder, position: Int, payloads: List<*>) {}
    }

    class ItemViewHolder(itemView: View, adapter: FlexibleAdapter<*>, photoCircular: Boolean) :
        PartChooserViewHolder(itemView, adapter, photoCircular)

    /**
     * Title rows have no item, so a tap on them never reaches the listener.
     */
    fun onItemClick(owner: PartChooserFragment, position: Int) {
        owner.content!!.item?.let { listener.onItemClick(it, position) }
    }

    /** The items lay out again at the new [itemWidth]. */
    fun onItemWidthChanged() = notifyDataSetChanged()

    /** The page's list items: its rows' and its end spacer. */
    @JvmName("updateListItems")
    fun updateItems(items: MutableList<Any>) = updateItems(items.map { it as ListItem<Row, out eu.davidea.viewholders.FlexibleViewHolder> })

    companion object {
        val GLIDE_OPTIONS = glideOptions
        // Glide options that crop the photo to a circle, showing one drawable while it loads and
        // another if loading fails.
        val CIRCULAR_GLIDE_OPTIONS = com.bumptech.glide.request.RequestOptions.circleCropTransform()
            .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
        val DEFAULT_GLIDE_OPTION = app.project.ui.ViewUtils.DEFAULT_GLIDE_OPTION
    }
}
