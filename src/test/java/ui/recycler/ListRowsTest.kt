/*
 * Shows that clicking a row in a BaseItemAdapter list toggles its details. Each Row binds by
 * checking whether its name is in the shared expanded set. The Holder's toggleExpanded, reached
 * through the click, flips that name in the set, and the rebind then shows or hides the holder's
 * expandLayout. layOut lets pending main-thread work run and forces a 300 by 300 px layout after
 * each step.
 */
package ui.recycler

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.project.ui.AnimationSpeed
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListRowsTest {
    /**
     * Holds the names of rows whose details are open; every Row and Holder shares it through the
     * inner classes.
     */
    private val expanded = HashSet<String>()

    inner class Holder(view: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(view, adapter) {
        init {
            // expandLayout gets a plain TextView so there is a view whose visibility follows the
            // state.
            expandLayout = TextView(view.context)
        }

        override fun toggleExpanded(position: Int): Boolean {
            val name = (adapter.getItem(position) as Row).content()
            // remove returns false when the name was absent, and the name is then added, so each
            // call flips the row.
            if (!expanded.remove(name)) expanded.add(name)
            return name in expanded
        }
    }

    inner class Row(name: String) : ListItem2<String, Holder>(name) {
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, v: View) = Holder(v, adapter)
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, h: Holder, position: Int, payloads: List<*>) {
            // Instant speed changes visibility without waiting for an animation.
            if (content() in expanded) h.expand(AnimationSpeed.INSTANT) else h.collapse(AnimationSpeed.INSTANT)
        }
        override fun getLayoutResInternal() = R_LAYOUT
    }

    private val adapter = BaseItemAdapter<Row>()
    private val recycler = RecyclerView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())

    private fun layOut() {
        // One second of main-looper time lets queued main-thread work run before measuring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 300, 300)
    }

    @Test
    fun aClickOpensAndClosesTheRowDetails() {
        RecyclerBuilder.createLinear(recycler, adapter, RecyclerView.VERTICAL).apply()
        adapter.updateItems(listOf(Row("a"), Row("b")))
        layOut()
        // The holder is taken only once, so the test relies on that same holder being rebound
        // after each click.
        val details = (recycler.findViewHolderForAdapterPosition(1) as Holder).expandLayout!!
        assertEquals(View.GONE, details.visibility)
        recycler.getChildAt(1).performClick()
        layOut()
        assertEquals(setOf("b"), expanded)
        assertEquals(View.VISIBLE, details.visibility)
        recycler.getChildAt(1).performClick()
        layOut()
        assertEquals(View.GONE, details.visibility)
    }

    companion object {
        /**
         * Any existing layout serves as the row view, since the test reads only the holder's
         * expandLayout.
         */
        val R_LAYOUT = com.talrerel.osmose.android.poldem.noeme.R.layout.utils_list_footer_text
    }
}
