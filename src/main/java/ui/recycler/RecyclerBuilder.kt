/*
 * Configures a RecyclerView from a layout manager, an adapter and optional extras, then wires them
 * together in one apply call. The companion factories create a builder with a linear layout
 * manager already set on the view; the with and add methods record the empty view, refresh
 * listener, spacing and full-width view types. apply installs the span lookup, item animator and
 * decorations, registers the empty-state and refresh listeners with the adapter, and attaches the
 * adapter last. detach removes those listeners, takes the RecyclerView out of its parent and drops
 * every reference, so the builder is not reused afterwards.
 */
package ui.recycler

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Sets
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import com.talrerel.osmose.android.util.recycler.LayoutManagerCachingLinear
import com.talrerel.osmose.android.util.recycler.LinearLayoutManager
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator
import java.util.Collections

class RecyclerBuilder {
    var recyclerView: RecyclerView? = null
    var adapter: BaseItemAdapter<*>? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    private var emptyView: View? = null
    private var animationListener: BaseItemAdapter.EmptyStateListener? = null
    private var dataListener: BaseItemAdapter.RefreshListener? = null
    /**
     * When true, apply removes the item animator outright; it is read and written only through
     * locked.
     */
    private var noItemAnimator = false
    /**
     * View types that fill a whole grid row; init seeds it with the header and footer layout ids,
     * and detach sets it to null.
     */
    private var bigSpanTypes: MutableSet<Int>? = null
    /**
     * Each decoration is given the full-width view types just before apply attaches it.
     */
    private var decorations: MutableList<ListDecoration>? = ArrayList()
    /**
     * Read only when the list is not locked: true installs NoChangeItemAnimator, while false
     * leaves whatever animator the RecyclerView already has.
     */
    var animateItems = true

    /** A locked list keeps its items still: no item animations. */
    var locked: Boolean
        get() = noItemAnimator
        set(value) {
            noItemAnimator = value
        }

    /**
     * Adds to the set that apply shares with the span lookup and the decorations, so types added
     * after apply still change span sizes but not the decorations' copies.
     */
    fun addBigSpanTypes(vararg bigSpanIds: Int): RecyclerBuilder {
        for (viewType in bigSpanIds) {
            bigSpanTypes!!.add(viewType)
        }
        return this
    }

    fun addSpacing(pixelsSize: Int): RecyclerBuilder {
        decorations!!.add(SpacingDecoration(pixelsSize))
        return this
    }

    /**
     * The order matters: the span lookup and layout manager are set first, the listeners are fired
     * once with the adapter's current state, and the adapter is swapped in at the end.
     */
    fun apply() {
        // Only a grid with more than one column gets the lookup, since with one column every item
        // already fills the row.
        if (layoutManager is GridLayoutManager && (layoutManager as GridLayoutManager).spanCount > 1) {
            (layoutManager as GridLayoutManager).setSpanSizeLookup(object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (adapter != null && layoutManager != null &&
                        bigSpanTypes!!.contains(adapter!!.getItemViewType(position))
                    ) {
                        // Example: with spanCount 3, a header position returns 3 and takes the
                        // whole row, while an ordinary item returns 1 and shares the row with two
                        // others.
                        return (layoutManager as GridLayoutManager).spanCount
                    }
                    return 1
                }
            })
        }
        val recycler = recyclerView!!
        recycler.layoutManager = layoutManager
        recycler.isFocusableInTouchMode = true
        if (noItemAnimator) {
            recycler.itemAnimator = null
        } else if (animateItems) {
            recycler.itemAnimator = NoChangeItemAnimator()
        }
        // decorations
        for (decoration in decorations!!) {
            // Each decoration receives a copy of the big-span types as they are at this moment.
            decoration.bigSpanTypes.addAll(bigSpanTypes!!)
            recycler.addItemDecoration(decoration)
        }
        // empty view
        if (emptyView != null) {
            // Hides the empty view at once, so it does not flash before the listener decides
            // whether the list is empty.
            val animator = ViewAnimator(emptyView!!, AnimationType.ALPHA_OUT, null)
            animator.speed = AnimationSpeed.INSTANT
            animator.start()
            animationListener = EmptyViewAnimator(emptyView!!, this, recycler)
            adapter!!.emptyStateListeners.add(animationListener!!)
            // Called once by hand so the first state is shown before the adapter reports any
            // change.
            animationListener!!.onEmptyStateChanged(adapter!!.isEmpty)
        }
        // listen to refresh events
        if (dataListener != null) {
            adapter!!.refreshListeners.add(dataListener!!)
            // An adapter that already has items gets one refresh call right away rather than
            // waiting for the next change.
            if (!adapter!!.isEmpty) {
                dataListener!!.refresh()
            }
        }
        // Passing false to swapAdapter keeps the existing views instead of removing and recycling
        // them.
        recycler.swapAdapter(adapter, false)
    }

    /**
     * Reverses apply and then clears every field; after this the builder holds nothing and cannot
     * be applied again.
     */
    fun detach() {
        adapter!!.emptyStateListeners.remove(animationListener)
        animationListener = null
        adapter!!.refreshListeners.remove(dataListener)
        dataListener = null
        if (recyclerView != null) {
            try {
                adapter!!.onDetachedFromRecyclerView(recyclerView!!)
                val view = recyclerView!!.parent as ViewGroup?
                if (view != null) {
                    view.removeView(recyclerView)
                }
            } catch (e: NullPointerException) {}
        }
        // The references are dropped only after the listeners and the view have been detached,
        // because those steps still use adapter and recyclerView.
        bigSpanTypes = null
        recyclerView = null
        adapter = null
        layoutManager = null
        decorations!!.clear()
        decorations = null
        emptyView = null
    }

    fun withDataListener(dataListener: BaseItemAdapter.RefreshListener): RecyclerBuilder {
        this.dataListener = dataListener
        return this
    }

    fun withEmptyView(emptyView: View): RecyclerBuilder {
        this.emptyView = emptyView
        return this
    }

    /**
     * Works only after a GridLayoutManager has been assigned; any other layout manager just logs
     * an error, and the builder is returned either way.
     */
    fun withSpanCount(spanCount: Int): RecyclerBuilder {
        try {
            (layoutManager as GridLayoutManager).spanCount = spanCount
        } catch (e: ClassCastException) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager")
        }
        return this
    }

    /**
     * Keeps add, remove and move animations but turns off the cross-fade that DefaultItemAnimator
     * plays when an item changes.
     */
    private class NoChangeItemAnimator : DefaultItemAnimator() {
        init { // no change animations
            supportsChangeAnimations = false
        }
    }

    private class EmptyViewAnimator(
        private val emptyView: View,
        group: RecyclerBuilder,
        private val recycler: RecyclerView
    ) : BaseItemAdapter.EmptyStateListener {
        /**
         * Fades the empty view and the list in opposite directions: empty shows the empty view at
         * its default speed and fades the list out.
         */
        override fun onEmptyStateChanged(empty: Boolean) {
            // empty : show
            val type = if (empty) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            val animator = ViewAnimator(emptyView, type, null)
            // On leaving the empty state the empty view's background is reset and it is hidden at
            // once, while the list fades back in.
            if (!empty) { // not empty anymore : remove
                BackgroundStyler.reset(emptyView)
                animator.speed = AnimationSpeed.INSTANT
            }
            animator.start()
            val recyclerAnimator = ViewAnimator(
                recycler,
                if (empty) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN,
                null
            )
            recyclerAnimator.persistent = true
            recyclerAnimator.start()
        }
    }

    /** Tells [listener] after each new list. */
    fun setListener(listener: RefreshListener): RecyclerBuilder =
        withDataListener(object : BaseItemAdapter.RefreshListener {
            override fun refresh() = listener.onRefresh()
        })

    companion object {
        // Same as createLinear.
        fun create(recyclerView: RecyclerView, adapter: BaseItemAdapter<*>, orientation: Int) =
            createLinear(recyclerView, adapter, orientation)

        fun createCachingLinear(
            recyclerView: RecyclerView,
            adapter: BaseItemAdapter<*>,
            orientation: Int
        ): RecyclerBuilder {
            val layoutManager = LayoutManagerCachingLinear(recyclerView.context, orientation, false)
            return createWithLayoutManager(layoutManager, recyclerView, adapter)
        }

        fun createLinear(
            recyclerView: RecyclerView,
            adapter: BaseItemAdapter<*>,
            orientation: Int
        ): RecyclerBuilder {
            val layoutManager = LinearLayoutManager(recyclerView.context, orientation, false)
            return createWithLayoutManager(layoutManager, recyclerView, adapter)
        }

        // Sets the layout manager on the view straight away, so the view has one before apply
        // runs; apply then sets the same manager again.
        private fun createWithLayoutManager(
            layoutManager: LinearLayoutManager,
            recyclerView: RecyclerView,
            adapter: BaseItemAdapter<*>
        ): RecyclerBuilder {
            val group = RecyclerBuilder()
            group.recyclerView = recyclerView
            group.adapter = adapter
            group.layoutManager = layoutManager
            recyclerView.layoutManager = group.layoutManager
            return group
        }
    }

    init {
        // Seeds the full-width types with the header and footer layout ids that the list items
        // return from getLayoutRes, so in a grid those rows span every column whenever the adapter
        // uses layout ids as its view types.
        val cpy: MutableSet<Int> = Sets.newHashSetWithExpectedSize(4)
        val headerTypes = arrayOf(
            R.layout.utils_list_header,
            R.layout.utils_list_footer,
            R.layout.utils_list_footer_text,
            R.layout.utils_list_footer_button
        )
        Collections.addAll(cpy, *headerTypes)
        bigSpanTypes = cpy
    }
}
