/*
 * Turns a ShadeSearch's filters into RecyclerView rows and writes every user edit back into that
 * search. showSearch maps each filter to a list item. A multiple-choice filter becomes a
 * collapsible header row with one checkbox row per choice, and every other filter becomes a single
 * row whose layout and holder fields depend on its type. Each row's controls update the item, push
 * the change into shadeSearch, then call listener.onSearchChanged(). shadeSearch must be set by
 * showSearch before any control fires, since the listeners dereference it with !!.
 */
package app.cart.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentListItem
import app.ui.common.view.lists.recycler.item.HeaderListItem
import ui.recycler.item.ListItem
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem.SearchItemType
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.Locale

class SearchAdapter(context: Fragment, searchListener: SearchListener) : BaseItemAdapter<ListItem<SearchItem, out FlexibleViewHolder>>() {
    /**
     * Header row for a multiple-choice filter; it starts collapsed, so its choice rows stay hidden
     * until the user expands it.
     */
    class MultipleHeaderItem(item: SearchItem) : HeaderListItem(item) {
        init {
            isExpanded = false
        }

        public override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: ExpandableViewHolder,
            position: Int,
            payloads: List<Any>?
        ) {
            val viewHolder = holder as MultipleHeaderHolder
            val item = content() as SearchItem
            // Only MULTIPLE content is handled and any other type throws, so only a
            // SearchItemMultiple may be wrapped in this header.
            when (item.type()) {
                SearchItemType.MULTIPLE -> {
                    val mi = (content() as SearchItemMultiple)
                    viewHolder.label.text = mi.label()
                    val cnt = mi.selectedItemsCount()
                    // With three choices selected the row shows "(3)" and is marked selected; with
                    // zero the count text is cleared and the selected state removed.
                    if (cnt > 0) {
                        viewHolder.selectedCount.text = String.format(Locale.getDefault(), "(%d)", cnt)
                        viewHolder.itemView.isSelected = true
                    } else {
                        viewHolder.selectedCount.text = null
                        viewHolder.itemView.isSelected = false
                    }
                    // The arrow points up while expanded and down while collapsed, and it is only
                    // set here, so it shows the state at the last bind.
                    viewHolder.arrow.setImageResource(if (isExpanded) R.drawable.ic_action_arrow_top else R.drawable.ic_action_arrow_bottom)
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        public override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ExpandableViewHolder {
            return MultipleHeaderHolder(view, adapter, (content() as SearchItem).type(), true)
        }

        override fun getLayoutRes(): Int {
            return R.layout.item_search_multichoice
        }

    }

    /**
     * Holds the label, count and arrow views of a header row; init must assign all three vals, so
     * any type other than MULTIPLE throws.
     */
    class MultipleHeaderHolder constructor(
        view: View,
        adapter: FlexibleAdapter<*>,
        itemType: SearchItemType,
        isHeader: Boolean
    ) : ExpandableViewHolder(view, adapter, isHeader) {
        val label: TextView
        val selectedCount: TalrerelTextView
        val arrow: TalrerelImageView

        init {
            when (itemType) {
                SearchItemType.MULTIPLE -> {
                    label = itemView.findViewById(R.id.item_search_label)
                    selectedCount = itemView.findViewById(R.id.item_search_selected_count)
                    arrow = itemView.findViewById(R.id.item_search_arrow)
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }
    }

    /**
     * A new instance is made on each bind for the sub-item shown then, so a recycled checkbox
     * always writes to the sub-item it was last bound to; a null item makes it do nothing.
     */
    private inner class CheckChangeListener constructor(var item: SearchItemMultipleSubItem?) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            if (item != null) {
                item!!.isSelected = isChecked
                // The tag is set under the parent's position and tag id, using this choice's tag
                // id and the new checked state.
                shadeSearch!!.setTag(item!!.parentPosition(), item!!.parent().tag().id(), item!!.tag().id(), isChecked)
                this@SearchAdapter.listener.onSearchChanged()
            }
        }

    }

    // Syncs the switch with the item without firing the change listener
    private inner class SwitchUpdate constructor(private val mHolder: ItemHolder, private val mItem: SearchItemBasic?) : Runnable {
        /**
         * The listener is removed before isChecked is set, so applying the model's state does not
         * run SwitchCheckListener and edit shadeSearch. It is put back only when an item exists,
         * so a null item leaves the switch unchecked and inert.
         */
        override fun run() {
            val switchControl = mHolder.switchControl
            switchControl!!.setOnCheckedChangeListener(null)
            switchControl!!.isChecked = mItem != null && mItem!!.isSelected
            if (mItem != null) {
                switchControl!!.setOnCheckedChangeListener(SwitchCheckListener(mHolder))
            }
        }

    }

    /**
     * The item is looked up from the holder's current adapter position when the switch changes,
     * not captured, so it follows whatever row the recycled holder now shows; items that are not
     * BASIC are ignored.
     */
    private inner class SwitchCheckListener constructor(private val mHolder: ItemHolder) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            val listItem = this@SearchAdapter.getItem(mHolder.flexibleAdapterPosition)!!
            val s = listItem.content() as SearchItem?
            if (s != null && s.type() == SearchItemType.BASIC) {
                val i = s as SearchItemBasic
                i.isSelected = isChecked
                // Checking adds the item's tag at its position and unchecking removes it, so
                // shadeSearch keeps one entry per switched-on filter.
                if (isChecked) {
                    shadeSearch!!.addTag(i.position, i.tag().id())
                } else {
                    shadeSearch!!.removeTag(i.position, i.tag().id())
                }
                listener.onSearchChanged()
            }
        }

    }

    /**
     * Only the fields for the holder's item type are assigned and the rest stay null; bind code
     * reads the field for the same type with !!.
     */
    inner class ItemHolder : BaseViewHolder {
        var label: TextView? = null
        var userText: EditText? = null
        var checkBox: CheckBox? = null
        var switchControl: SwitchCompat? = null

        constructor(itemView: View, itemType: SearchItemType, adapter: FlexibleAdapter<*>) : super(itemView, adapter) {
            when (itemType) {
                SearchItemType.BASIC -> {
                    switchControl = itemView.findViewById(R.id.item_search_switch)
                    // The first switch listener is attached in a posted task, and each bind later
                    // posts a SwitchUpdate that replaces it.
                    switchControl!!.post { switchControl!!.setOnCheckedChangeListener(SwitchCheckListener(this@ItemHolder)) }
                }
                // In the MULTIPLE_ITEM layout the root view is the CheckBox itself, so the whole
                // itemView is cast.
                SearchItemType.MULTIPLE_ITEM -> checkBox = itemView as CheckBox
                // Separators have no views to look up or bind.
                SearchItemType.SEPARATOR -> {
                }
                SearchItemType.STRING -> {
                    label = itemView.findViewById(R.id.item_search_label)
                    userText = itemView.findViewById(R.id.item_search_user_string)
                    // The watcher reads the item at the holder's current position when the text
                    // changes, so it writes to whichever STRING row the holder shows. Once it is
                    // attached, the setText call in bind also triggers it, which stores the same
                    // value again and calls onSearchChanged.
                    userText!!.post {
                        userText!!.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }
                            override fun onTextChanged(
                                s: CharSequence,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable) {
                                val listItem = this@SearchAdapter.getItem(flexibleAdapterPosition)!!
                                val item = listItem.content() as SearchItem?
                                if (item != null && item.type() == SearchItemType.STRING) {
                                    val siString = item as SearchItemString
                                    siString.setValue(s.toString())
                                    // The item's stored value is passed on after setValue, rather
                                    // than the raw Editable, so shadeSearch and the item hold the
                                    // same string.
                                    shadeSearch!!.setSearchString(siString.value())
                                    listener.onSearchChanged()
                                }
                            }
                        })
                    }
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }

        // Placeholder holder without bound views
        constructor(itemView: View, adapter: FlexibleAdapter<*>) : super(itemView, adapter)
    }

    /**
     * Called after each edit has been applied to both the item and shadeSearch.
     */
    interface SearchListener {
        fun onSearchChanged()
    }

    /**
     * A row for one filter or choice; header is the owning MultipleHeaderItem for a choice row and
     * null for a top-level row.
     */
    inner class ContentItem constructor(item: SearchItem, header: MultipleHeaderItem?) : ContentListItem<SearchItem, FlexibleViewHolder, MultipleHeaderItem>(item, header) {
        override fun getLayoutResInternal(): Int {
            // MULTIPLE uses the same layout as MultipleHeaderItem, whose holder looks up the
            // label, count and arrow views in it.
            when ((content() as SearchItem).type()) {
                SearchItemType.BASIC -> return R.layout.item_search_switch
                SearchItemType.MULTIPLE -> return R.layout.item_search_multichoice
                SearchItemType.MULTIPLE_ITEM -> return R.layout.item_search_multichoice_item
                SearchItemType.SEPARATOR -> return R.layout.item_search_separator
                SearchItemType.STRING -> return R.layout.item_search_string
            }
            throw IllegalArgumentException("Unsupported search item type")
        }

        public override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            val viewHolder = holder as ItemHolder
            val item = content() as SearchItem
            when (item.type()) {
                SearchItemType.BASIC -> {
                    val si = content() as SearchItemBasic
                    viewHolder.switchControl!!.text = si.label()
                    // The label is set now, but the checked state is applied in a posted
                    // SwitchUpdate. That task is queued after the holder constructor's posted
                    // task, so it removes that listener and installs a fresh one.
                    viewHolder.switchControl!!.post(SwitchUpdate(viewHolder, si))
                }
                SearchItemType.MULTIPLE_ITEM -> {
                    val res = content() as SearchItemMultipleSubItem
                    viewHolder.checkBox!!.text = res.label()
                    // The old listener is removed first, so setting the checked state from the
                    // model does not write a stale change into shadeSearch.
                    viewHolder.checkBox!!.setOnCheckedChangeListener(null)
                    viewHolder.checkBox!!.isChecked = res.isSelected
                    viewHolder.checkBox!!.setOnCheckedChangeListener(CheckChangeListener(res))
                    // A default choice is disabled only while its parent has no selected choices.
                    // For example, with a count of 0 it is disabled, and once one choice is
                    // selected (count 1) it is enabled again; non-default choices are always
                    // enabled.
                    viewHolder.checkBox!!.isEnabled = !res.isDefault || res.parent().selectedItemsCount() > 0
                }
                SearchItemType.SEPARATOR -> {
                }
                SearchItemType.STRING -> {
                    val siString = content() as SearchItemString
                    viewHolder.label!!.text = siString.label()
                    // setText fires the watcher added in the holder constructor, once that watcher
                    // is attached.
                    viewHolder.userText!!.setText(siString.value())
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        public override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): FlexibleViewHolder {
            return ItemHolder(itemView, (content() as SearchItem).type(), adapter)
        }

        public override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): FlexibleViewHolder {
            // Builds a holder with no type-specific views, so all of its fields stay null.
            return ItemHolder(itemView, adapter)
        }

    }

    /**
     * Set by showSearch and read by every control listener with !!.
     */
    var shadeSearch: ShadeSearch? = null
    val listener: SearchListener

    /** Lists the filters of [search], which their changes then edit: a multiple choice as a header over its choices. */
    fun showSearch(search: ShadeSearch) {
        // The search is stored before the rows are replaced, so listeners run by the new rows
        // write into this search.
        shadeSearch = search
        // For a search with one basic filter and one multiple filter with three choices, this
        // yields two top-level items, the header holding three ContentItem sub-items.
        updateItems(search.items().map { item ->
            if (item is SearchItemMultiple) MultipleHeaderItem(item).also { header -> item.items.forEach { header.addSubItem(ContentItem(it, header)) } }
            else ContentItem(item, null)
        })
    }

    init {
        // A weak reference does not keep the fragment from being garbage collected, even though
        // the adapter refers to it.
        fragmentReference = WeakReference(context)
        listener = searchListener
        // Headers are shown as soon as items are set, so multiple-choice header rows appear when
        // the list is first filled.
        setDisplayHeadersAtStartUp(true)
    }
}
