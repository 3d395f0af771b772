/*
 * Displays chooser tabs as list items and forwards a tap on any of them to the ChooserTabListener
 * given at construction. Each ChooserTab is wrapped in a ChooserTabItem, which inflates the tab
 * layout and supplies a TabViewHolder from createViewHolderInternal or an EmptyTabViewHolder from
 * createEmptyViewHolderInternal. Binding shows the tab's title and icon only when its showTitle
 * and showIcon flags allow.
 */
package app.ui.partchooser.item

import android.view.View
import androidx.fragment.app.Fragment
import app.listener.ChooserTabListener
import app.shared.product.android.model.tabs.ChooserTab
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem
import ui.recycler.item.ListItem2
import java.lang.ref.WeakReference

class ChooserTabAdapter(context: Fragment, val listener: ChooserTabListener) : BaseItemAdapter<ListItem<*, *>>() {

    init {
        this.fragmentReference = WeakReference(context)
    }

    /**
     * Assumes every selected item is a ChooserTabItem with content set; any other item throws
     * ClassCastException and null content throws NullPointerException.
     */
    override fun onItemSelected(item: ListItem<*, *>, position: Int): Boolean {
        listener.onTabClicked((item as ChooserTabItem).content!!)
        return true
    }

    inner class ChooserTabItem(chooserTab: ChooserTab) : ListItem2<ChooserTab, TabViewHolderBase>(chooserTab) {

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: TabViewHolderBase, position: Int, payloads: List<*>) {
            // Empty holders have no title or icon views, so nothing is bound for them.
            if (holder is TabViewHolder) {
                val tab = content!!
                // A hidden title becomes null, and setText(null) leaves the title empty rather
                // than keeping an old value from a recycled holder.
                val title = if (tab.showTitle) tab.title() else null
                val icon = if (tab.showIcon) tab.icon() else null
                holder.title.setText(title)
                // The icon is hidden with GONE, so it takes no space; VISIBLE is set again
                // explicitly because a recycled holder may have been hidden before.
                if (icon != null) {
                    holder.icon.setImageResource(icon)
                    holder.icon.setVisibility(View.VISIBLE)
                } else {
                    holder.icon.setVisibility(View.GONE)
                }
            }
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): TabViewHolderBase {
            return EmptyTabViewHolder(itemView, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): TabViewHolderBase {
            return TabViewHolder(itemView, adapter)
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_chooser_tab
        }
    }

    open class TabViewHolderBase(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter) {

        val view: View = itemView

    }

    class EmptyTabViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : TabViewHolderBase(itemView, adapter)

    class TabViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : TabViewHolderBase(itemView, adapter) {

        /**
         * The non-null assertions make a layout that lacks either id fail when the holder is
         * built, not during binding.
         */
        val title = itemView.findViewById<TalrerelTextView>(R.id.item_chooser_tab_title)!!
        val icon = itemView.findViewById<TalrerelImageView>(R.id.item_chooser_tab_icon)!!

    }
}
