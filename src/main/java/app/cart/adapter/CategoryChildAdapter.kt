/*
 * Turns CategoryChild items into cells and passes their events to every registered Listener. A tap
 * on a cell arrives through onItemSelected; the name, info, bookmark and long-press handlers are
 * set in bindViewHolderInternal. Only Furniture cells get info, bookmark and long-press handling,
 * while ServerCapture cells report only taps. Bookmark marks come from a snapshot, so changes show
 * only after reload.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.client.lib.android.interfaces.base.AppController
import app.core.model.PhotoStyle
import app.lib.common.core.database.storage.BookmarkStorage
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IHeader
import java.lang.ref.WeakReference
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem

/**
 * The products and server captures of a category: a cell each with its photo and name; a tap
 * selects, the info button opens the product's page, the bookmark button (un)bookmarks it and a
 * long press offers its options.
 */
class CategoryChildAdapter(
    fragment: Fragment, private val controller: AppController, val catalog: Catalog?, val photoStyle: PhotoStyle, val visualization: Boolean
) : BaseItemAdapter<CategoryChildAdapter.CategoryItem>() {

    /**
     * Only the click, info, long-click, capture and showMessage methods must be implemented; the
     * others do nothing by default.
     */
    interface Listener {
        fun onFurnitureClicked(item: CategoryItem, furniture: Furniture, position: Int)
        fun onFurnitureSelected(item: CategoryItem, furniture: Furniture, position: Int) {}
        fun onFurnitureOpened(item: CategoryItem, furniture: Furniture, position: Int) {}
        fun onFurnitureInfoClicked(item: CategoryItem, furniture: Furniture)
        fun onFurnitureLongClicked(item: CategoryItem, furniture: Furniture, position: Int): Boolean
        fun onFurnitureBookmarkClicked(item: CategoryItem, furniture: Furniture, position: Int) {}
        fun onFurnitureDisplayed(item: CategoryItem, furniture: Furniture, position: Int) {}
        fun onCaptureClicked(item: CategoryItem, capture: ServerCapture)
        fun showMessage(urlToOpen: String)
    }

    /** What a cell shows beside the name: its photo and the page its name links to. */
    class Content(val photoUrl: String?, val link: String?)

    /**
     * A LinkedHashSet keeps registration order and ignores duplicates. Each dispatch walks a
     * toList copy, so a listener may register or unregister listeners while it is being called.
     */
    val listeners = LinkedHashSet<Listener>()
    var isSelectionEnabled = false
    var showSchematic = false
    val isExtendedCells = false
    /**
     * A snapshot of the bookmarked ids, taken at construction and again only by reload.
     */
    private var bookmarks = BookmarkStorage.bookmarkIds()

    init {
        // The fragment is held weakly, so the adapter does not keep it alive.
        fragmentReference = WeakReference(fragment)
    }

    /** Whether the list has yet to be loaded. */
    fun needsRefresh() = isEmpty

    /** Binds the cells again, for their bookmarks. */
    fun reload() {
        bookmarks = BookmarkStorage.bookmarkIds()
        notifyDataSetChanged()
    }

    fun setItems(children: List<CategoryChild>) = updateItems(children.map { createItem(it) })

    fun createItem(child: CategoryChild) = CategoryItem(child)

    override fun onItemSelected(item: CategoryItem, position: Int): Boolean {
        // content is the child the item was made with. Any other kind of child raises no event.
        // For a furniture, each listener in turn hears clicked and then selected.
        when (val child = item.content!!) {
            is Furniture -> listeners.toList().forEach {
                it.onFurnitureClicked(item, child, position)
                it.onFurnitureSelected(item, child, position)
            }
            is ServerCapture -> listeners.toList().forEach { it.onCaptureClicked(item, child) }
        }
        return false
    }

    class ChildViewHolder(view: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(view, adapter) {
        val photo: TalrerelImageView = view.findViewById(R.id.item_furniture_photo)
        val name: TextView = view.findViewById(R.id.item_furniture_name)
        val info: View = view.findViewById(R.id.item_furniture_info)
        val bookmark: TextView = view.findViewById(R.id.item_furniture_bookmark)
    }

    inner class CategoryItem(child: CategoryChild) :
        ContentListItem<CategoryChild, ChildViewHolder, IHeader<*>>(ListItem.ItemKind.OTHER, child, null, 0) {
        val childAdapter: CategoryChildAdapter get() = this@CategoryChildAdapter

        /**
         * Computed once per item from the furniture's main photo or the capture's photo; any other
         * kind of child has no details.
         */
        val details: Content? = when (child) {
            is Furniture -> Content(child.mainPhoto?.asDocument()?.asUrl(), child.url())
            is ServerCapture -> Content(child.photo()?.asDocument()?.asUrl(), child.url())
            else -> null
        }

        override fun getLayoutResInternal() = R.layout.item_furniture

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = ChildViewHolder(v, adapter)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = ChildViewHolder(v, adapter)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: ChildViewHolder, position: Int, payloads: List<*>) {
            val child = content!!
            h.name.text = child.name()
            // The listener is cleared when there is no link, because recycled holders would
            // otherwise keep a previous cell's listener.
            h.name.setOnClickListener(if (details?.link.isNullOrEmpty()) null else ItemNameClickListener(this, details!!))
            (if (details?.photoUrl != null) ThumbnailLoader<TalrerelImageView>(this) else PhotoUrlLoader<TalrerelImageView>(this, null)).call(h.photo)
            val furniture = child as? Furniture
            // The info button shows only for a furniture that has a URL; capture cells always hide
            // it.
            h.info.visibility = if (furniture?.hasUrl() == true) View.VISIBLE else View.GONE
            h.info.setOnClickListener(furniture?.let { FurnitureClickListener(this, it) })
            h.bookmark.visibility = if (furniture != null) View.VISIBLE else View.GONE
            // Checked against the snapshot, so it reflects bookmarks as of the last reload.
            h.bookmark.isSelected = furniture != null && furniture.id() in bookmarks
            h.bookmark.setOnClickListener { listeners.toList().forEach { it.onFurnitureBookmarkClicked(this, furniture!!, position) } }
            // A long press is the listeners' alone: the cell is not clicked after it.
            h.itemView.setOnLongClickListener {
                furniture?.let { f -> listeners.toList().forEach { it.onFurnitureLongClicked(this, f, position) } }
                // For a capture the long press is not consumed and falls through to the view's
                // default handling.
                furniture != null
            }
        }
    }

    companion object {
        /** The Glide options of the photos, by style. */
        val photoOptions = PhotoStyle.values().associateWith {
            // Built once for the class: each PhotoStyle gets its options from
            // ScreenHelpers.glideOptions, with the same placeholder shown while loading and the
            // same image on failure.
            ScreenHelpers.glideOptions(it).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
        }
    }
}
