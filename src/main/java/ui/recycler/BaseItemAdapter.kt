package ui.recycler

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.lang.ref.WeakReference
import ui.recycler.item.ListItem

/**
 * Base of the app's list adapters. Holds its fragment weakly (Glide requests follow it), applies
 * new item lists, tells [RefreshListener]s after each one and [EmptyStateListener]s when the list
 * becomes empty or not, and hands clicks and binds to [onItemSelected] and [notifyItemBound].
 */
open class BaseItemAdapter<T : IFlexible<*>> : FlexibleAdapter<T>(ArrayList()), FlexibleAdapter.OnItemClickListener {

    interface EmptyStateListener {
        fun onEmptyStateChanged(empty: Boolean)
    }

    interface RefreshListener {
        fun refresh()
    }

    var fragmentReference: WeakReference<Fragment>? = null
    /** The positions whose items bind their photo anew. */
    val invalidatedPositions: MutableSet<Int> = HashSet()
    val emptyStateListeners: MutableSet<EmptyStateListener> = LinkedHashSet()
    val refreshListeners: MutableSet<RefreshListener> = LinkedHashSet()
    private var empty: Boolean? = null

    /** The adapter's main-thread handler, to apply items after the current frame. */
    val handler: Handler get() = mHandler

    init {
        addListener(this)
    }

    /** Glide bound to the fragment while it is attached, else to [context]. */
    fun glide(context: Context?): RequestManager {
        val fragment = fragmentReference?.get()
        return if (fragment?.context != null) Glide.with(fragment) else Glide.with(context!!)
    }

    open fun updateItems(items: List<T>) {
        applyItems(items)
    }

    /** The items shown, the headers and footers too when [withSpecial]. */
    fun getItems(withSpecial: Boolean): List<T> =
        if (withSpecial) currentItems else currentItems.filter { (it as? ListItem<*, *>)?.type() ?: ListItem.ItemKind.OTHER == ListItem.ItemKind.OTHER }

    fun submitItems(items: List<T>) = updateItems(items)

    fun applyItems(items: List<T>) {
        updateDataSet(ArrayList(items), false)
        val nowEmpty = isEmpty
        if (nowEmpty != empty) {
            empty = nowEmpty
            emptyStateListeners.toList().forEach { it.onEmptyStateChanged(nowEmpty) }
        }
        refreshListeners.toList().forEach { it.refresh() }
    }

    /** An item was clicked; true lets FlexibleAdapter toggle its selection. */
    open fun onItemSelected(item: T, position: Int): Boolean = false

    /** An item was bound to its view. */
    open fun notifyItemBound(item: T, position: Int): Boolean = false

    override fun onItemClick(view: View, position: Int): Boolean {
        val item = getItem(position) ?: return false
        return onItemSelected(item, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        super.onBindViewHolder(holder, position, payloads)
        getItem(position)?.let { notifyItemBound(it, position) }
    }
}
