/*
 * Checks what RecyclerBuilder sets up on a RecyclerView: a grid with spacing, an empty view, and
 * item selection through BaseItemAdapter.onItemSelected. It also checks the order ListItem2 items
 * sort into. Item builds a content row from a name or, with the two-argument constructor, a header
 * or footer of a given size. The adapter records the name of every item that gets selected.
 */
package ui.recycler

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.recycler.item.ListItem2
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecyclerBuilderTest {

    class Holder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)

    class Item : ListItem2<String, Holder> {
        constructor(name: String) : super(name)
        /**
         * false makes a header and true makes a footer, as the sort test shows.
         */
        constructor(isFooter: Boolean, size: Int) : super(isFooter, size, false)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: Holder, position: Int, payloads: List<*>) {}
        override fun getLayoutResInternal() = android.R.layout.simple_list_item_1
    }

    private val selected = ArrayList<String>()
    private val adapter = object : BaseItemAdapter<Item>() {
        override fun onItemSelected(item: Item, position: Int): Boolean {
            selected.add(item.content())
            return false
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun gridWithSpacingAndEmptyViewFollowsTheItems() {
        val context = RuntimeEnvironment.getApplication()
        val recycler = RecyclerView(context)
        val emptyView = View(context)
        // The FrameLayout gives the recycler and the empty view a common parent.
        FrameLayout(context).apply { addView(recycler); addView(emptyView) }
        val builder = RecyclerBuilder.createLinear(recycler, adapter, RecyclerView.VERTICAL)
        // The grid manager starts with one span, and withSpanCount(3) below sets the count the
        // test expects.
        builder.layoutManager = GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)
        builder.withSpanCount(3).addSpacing(10).withEmptyView(emptyView).apply()
        idle()
        // With no items, the empty view is shown and the recycler is fully transparent.
        assertEquals(View.VISIBLE, emptyView.visibility)
        assertEquals(0f, recycler.alpha)

        // Positions run header 0, "a" to "d" 1 to 4, and footer 5.
        adapter.updateItems(listOf(Item(false, 40), Item("a"), Item("b"), Item("c"), Item("d"), Item(true, 40)))
        idle()
        assertEquals(View.INVISIBLE, emptyView.visibility)
        assertEquals(1f, recycler.alpha)

        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 300, 1000)
        val manager = recycler.layoutManager as GridLayoutManager
        // Header and footer fill a row of 3 without spacing; contents take a cell with 5 px each side.
        assertEquals(listOf(3, 1, 1, 1, 1, 3), (0..5).map { manager.spanSizeLookup.getSpanSize(it) })
        // A spacing of 10 splits into 5 px on each side of a content cell, and the full-width rows
        // get none.
        assertEquals(listOf(0, 5, 5, 5, 5, 0), (0..5).map { manager.getLeftDecorationWidth(recycler.getChildAt(it)) })

        // Child 2 is "b", coming after the header and "a".
        recycler.getChildAt(2).performClick()
        assertEquals(listOf("b"), selected)

        adapter.updateItems(emptyList())
        idle()
        assertEquals(View.VISIBLE, emptyView.visibility)
    }

    @Test
    fun itemsSortHeadersThenContentThenFooters() {
        // Here the input starts with the footer and has "b" before "a". Sorting puts headers
        // first, then contents by name, then footers.
        val items = listOf(Item(true, 1), Item("b"), Item(false, 1), Item("a")).sorted()
        assertEquals(listOf("header", "a", "b", "footer"), items.map {
            when (it.type()) {
                ui.recycler.item.ListItem.ItemKind.HEADER -> "header"
                ui.recycler.item.ListItem.ItemKind.FOOTER -> "footer"
                else -> it.content()
            }
        })
    }
}
