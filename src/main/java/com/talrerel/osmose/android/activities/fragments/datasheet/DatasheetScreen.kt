/*
 * Holds the datasheet screen's views and builds its detail fields, with field views kept in a pool
 * for reuse. The header photo moves with the list's scroll offset. createButtonGroup and
 * createGroup add an empty container to the right row or column of an adapter's holder. addDetail
 * and addTextDetail then take a field from FieldPool and set its icon, and bind sets the texts and
 * font and adds the field to the group. A view passed to FieldPool.recycle is emptied and its
 * fields kept, so obtain can reuse them instead of inflating new ones.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.FurnitureDescriptionAdapter
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView

/**
 * The datasheet's views: the header photo over the list of sections, and the groups and fields
 * of the details card and of the more-info grid, whose field views are kept in [fieldPool] for
 * the next binding.
 */
class DatasheetScreen(root: View) : ScreenBase(root) {

    /**
     * Lazy, so the placeholder is looked up only when first needed.
     */
    val placeholderImage: Lazy<View> = lazy { findView<View>(R.id.fragment_description_placeholder) }
    val fieldPool = FieldPool()

    /**
     * Looked up again on every call rather than cached.
     */
    fun recyclerView(): RecyclerView = findView(R.id.fragment_description_recycler)

    fun image(): TalrerelImageView = findView(R.id.fragment_description_image)

    /** The header photo follows the list at half its speed as the list scrolls by [offset]. */
    fun applyOffset(offset: Int) {
        // A scroll offset of 200 px moves the photo up by 100 px, so it scrolls at half the list's
        // speed.
        image().translationY = -offset / 2f
    }

    /** The cell of the [index]th button (from 1): [perLine] to a row, the rest on the second row. */
    fun createButtonGroup(holder: FurnitureDescriptionAdapter.DetailsViewHolder, perLine: Int, index: Int): ViewGroup =
        FrameLayout(context).also {
            // With perLine 3, buttons 1 to 3 go in the first row and 4 onward in the second; zero
            // width with weight 1 splits a row equally among its cells.
            val row = if (index <= perLine) holder.buttonsContainer1 else holder.buttonsContainer2
            row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }

    /** The group of the [ordinal]th detail (from 1); in [twoColumns], the details past [perColumn] go in the second column. */
    fun createGroup(holder: FurnitureDescriptionAdapter.MoreInfoViewHolder, twoColumns: Boolean, perColumn: Int, ordinal: Int): ViewGroup =
        LinearLayout(context).also {
            // With twoColumns and perColumn 4, details 1 to 4 go in the first column and 5 onward
            // in the second; without twoColumns all go in the first.
            it.orientation = LinearLayout.VERTICAL
            (if (twoColumns && ordinal > perColumn) holder.moreInfoContainer2 else holder.moreInfoContainer).addView(it)
        }

    /** A detail with its [icon] drawable; a [numeric] value shows in the numbers' font. */
    fun addDetail(group: ViewGroup, name: String, icon: Int, value: String, numeric: Boolean) {
        // Both detail kinds obtain TEXT_ICON fields, whose icon obtain has made visible.
        val field = fieldPool.obtain(group, FieldPool.ItemKind.TEXT_ICON)
        // The icon is a text view that shows only its left compound drawable; its text is cleared
        // so nothing shows beside it.
        field.icon.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        field.icon.text = ""
        field.icon.visibility = View.VISIBLE
        bind(group, field, name, value, numeric)
    }

    fun addTextDetail(group: ViewGroup, name: String, value: String, numeric: Boolean) {
        val field = fieldPool.obtain(group, FieldPool.ItemKind.TEXT_ICON)
        // The icon slot is hidden, so only the title and value show.
        field.icon.visibility = View.GONE
        bind(group, field, name, value, numeric)
    }

    private fun bind(group: ViewGroup, field: FieldPool.Field, name: String, value: String, numeric: Boolean) {
        field.title.text = name
        // The font is set on every bind, because a reused field may still carry the other font.
        field.value.setFont(resources.getString(if (numeric) R.string.font_numeric else R.string.font_general))
        field.value.text = value
        // The root has no parent at this point: a pooled field lost it to recycle's
        // removeAllViews, and a new one was inflated unattached.
        group.addView(field.root)
    }

    /** The field views that a binding left, by kind, to be used again. */
    class FieldPool {
        /**
         * Key of the free lists, also stored as the field root's plain tag.
         */
        enum class ItemKind { SYMBOLS, TEXT_ICON }

        /**
         * Its three text views are looked up once, when the field is built.
         */
        class Field(val root: View) {
            val title: TalrerelTextView = root.findViewById(R.id.item_datasheet_field_title)
            val value: TalrerelTextView = root.findViewById(R.id.item_datasheet_field_value)
            val icon: TalrerelTextView = root.findViewById(R.id.item_datasheet_field_icon)
        }

        /**
         * Free fields by kind; each one here has been detached from its parent.
         */
        private val free = HashMap<ItemKind, ArrayList<Field>>()

        /** Keeps the field [view], or the fields of the group [view]. */
        fun recycle(view: View) {
            // obtain tags a field's root with its Field under the title id and with its kind as
            // the plain tag; any other view has no Field there.
            val field = view.getTag(R.id.item_datasheet_field_title) as? Field
            if (field != null) {
                free.getOrPut(view.tag as ItemKind) { ArrayList() }.add(field)
            } else if (view is ViewGroup) {
                // Children are visited from the last to the first, and all of them are removed
                // afterwards in one call.
                for (i in view.childCount - 1 downTo 0) recycle(view.getChildAt(i))
                view.removeAllViews()
            }
        }

        /**
         * Takes the most recently freed field of the kind, or else inflates one unattached to
         * group and tags it so that recycle can recognise it later.
         */
        fun obtain(group: ViewGroup, kind: ItemKind): Field = (free[kind]?.removeLastOrNull() ?: Field(
            LayoutInflater.from(group.context).inflate(R.layout.item_datasheet_field, group, false)
        ).also {
            it.root.tag = kind
            it.root.setTag(R.id.item_datasheet_field_title, it)
        }).also {
            // Every field, new or reused, starts with no icon drawable, and a SYMBOLS field starts
            // with its icon hidden.
            it.icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            it.icon.visibility = if (kind == ItemKind.SYMBOLS) View.GONE else View.VISIBLE
        }
    }
}

/** Moves the header photo with the datasheet's list. */
class DatasheetScrollListener(private val fragment: DatasheetFragment) : RecyclerView.OnScrollListener() {
    /**
     * Uses the list's total scroll offset rather than dy, so the photo's position does not drift;
     * nothing happens while the fragment has no view.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A new DatasheetScreen wraps the fragment's view on every scroll event.
        fragment.view?.let { DatasheetScreen(it).applyOffset(recyclerView.computeVerticalScrollOffset()) }
    }
}

/** A tap on a photo of the album strip opens the album full screen at that photo. */
class AlbumViewListener(private val fragment: DatasheetFragment) : com.talrerel.osmose.android.adapters.AlbumAdapter.Listener {
    override fun onPhotoClicked(position: Int) = fragment.openAlbum(position)
}
