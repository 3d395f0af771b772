/*
 * Shows a furniture description as a list of sections, with one item for each DescriptionTabItem.
 * Each item picks its layout and its view holder from the tab's type. Filling the views is handed
 * off to the DescriptionBinder given to the constructor. Holders look up their child views once,
 * when they are built. The fragment is kept only through a WeakReference, so the adapter does not
 * stop it from being garbage collected.
 */
package app.cart.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import app.common.util.ObjectUtils
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs.*
import java.io.Serializable
import java.lang.ref.WeakReference
import eu.davidea.flexibleadapter.FlexibleAdapter as g
import eu.davidea.viewholders.FlexibleViewHolder as c

/**
 * Adapter listing the sections of a furniture description, one item per [DescriptionTabItem].
 */
class FurnitureDescriptionAdapter(
    context: Fragment,
    @JvmField val binder: DescriptionBinder
) : BaseItemAdapter<FurnitureDescriptionAdapter.DescriptionItem>() {

    /**
     * Fills a description section's holder with its content.
     */
    interface DescriptionBinder {
        /**
         * Called by DescriptionItem.bindViewHolderInternal on every bind, with the holder created
         * for item.type; to reach its views the implementation casts holder to the class picked in
         * createViewHolderInternal.
         */
        fun bindItem(holder: c, item: DescriptionTabItem)
    }

    init {
        fragmentReference = WeakReference(context)
    }

    /**
     * Model of a tab in the description.
     */
    class DescriptionTabItem(
        @JvmField val type: FurnitureDescTabs,
        @JvmField val position: Int
    ) : Comparable<DescriptionTabItem>, Serializable {
        /**
         * Ordering uses position alone, so two tabs of different types at the same position
         * compare as 0 even though equals returns false for them.
         */
        override fun compareTo(other: DescriptionTabItem) = position.compareTo(other.position)

        /**
         * Both type and position must match: DETAILS at 0 and DETAILS at 1 are different items.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is DescriptionTabItem) {
                return false
            }
            if (!ObjectUtils.equal(type, other.type)) {
                return false
            }
            return ObjectUtils.equal(position, other.position)
        }

        override fun hashCode(): Int {
            // Folds type and then position into the hash, the same two fields that equals
            // compares.
            return ObjectUtils.hash(ObjectUtils.hash(0, type), position)
        }
    }

    /**
     * content is the tab passed to the first constructor; the layout, holder and bind methods
     * dereference it with !!, so they need an item that was built with a tab.
     */
    inner class DescriptionItem : ListItem2<DescriptionTabItem, c> {

        constructor(descView: DescriptionTabItem) : super(descView)

        constructor(isEmpty: Boolean, i: Int) : super(isEmpty, i, false)

        override fun bindViewHolderInternal(
            adapter: g<*>,
            holder: c,
            i: Int,
            payloads: List<*>
        ) {
            // This item keeps no view logic of its own; all filling is delegated to the binder.
            binder.bindItem(holder, content!!)
        }

        override fun createViewHolderInternal(
            adapter: g<*>,
            itemView: View
        ): c {
            // The when is used as a value and has no else, so it must cover every
            // FurnitureDescTabs constant. COLLECTION and FULL share one holder class.
            return when (content!!.type) {
                DETAILS -> DetailsViewHolder(itemView, adapter)
                COLLECTION, FULL -> CollectionViewHolder(itemView, adapter)
                ALBUM -> AlbumViewHolder(itemView, adapter)
                MORE_INFO -> MoreInfoViewHolder(itemView, adapter)
                DIVIDER -> DividerViewHolder(itemView, adapter)
            }
        }

        override fun createEmptyViewHolderInternal(
            adapter: g<*>,
            itemView: View
        ): c {
            // Placeholder holder with no looked-up views; unlike the methods above, it does not
            // read content.
            return object : c(itemView, adapter, false) {}
        }

        /**
         * Must stay in step with createViewHolderInternal: each holder's non-null fields fail at
         * construction if the chosen layout lacks their ids.
         */
        override fun getLayoutResInternal() = when (content!!.type) {
            DETAILS -> R.layout.fragment_description_details
            COLLECTION, FULL -> R.layout.fragment_description_details_full_desc
            ALBUM -> R.layout.fragment_description_album
            MORE_INFO -> R.layout.fragment_description_details_moreinfo
            DIVIDER -> R.layout.fragment_description_divider
        }
    }

    /**
     * Holder for DETAILS; its fields are public so the binder can fill them.
     */
    class DetailsViewHolder(
        itemView: View,
        adapter: g<*>
    ) : BaseViewHolder(
        itemView, adapter
    ) {
        @JvmField
        val name: TextView = itemView.findViewById(R.id.fragment_description_details_name)
        @JvmField
        val indicativePrice: View =
            itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_indicative_price)
        @JvmField
        val price: TextView = itemView.findViewById(R.id.fragment_description_details_price)
        @JvmField
        val ecotax: TextView = itemView.findViewById(R.id.fragment_description_details_ecotax)
        @JvmField
        val buttonsContainer1: LinearLayout =
            itemView.findViewById(R.id.fragment_description_details_buttons_container_1)
        @JvmField
        val buttonsContainer2: LinearLayout =
            itemView.findViewById(R.id.fragment_description_details_buttons_container_2)


        /**
         * The label does not depend on the item, so it is set once per holder instead of on every
         * bind; indicativePrice is typed View, hence the cast.
         */
        init {
            (indicativePrice as TalrerelTextView).setText(
                ScreenHelpers.getString(
                    indicativePrice.context,
                    R.string.indicated_price
                )
            )
        }
    }

    /**
     * Holder for MORE_INFO, exposing two containers and a middle view for the binder.
     */
    class MoreInfoViewHolder(itemView: View, adapter: g<*>) : BaseViewHolder(itemView, adapter) {
        @JvmField
        val moreInfoContainer: ViewGroup =
            itemView.findViewById(R.id.fragment_description_details_moreinfo_container)
        @JvmField
        val moreInfoContainer2: ViewGroup =
            itemView.findViewById(R.id.fragment_description_details_moreinfo_container2)
        @JvmField
        val middle: View = itemView.findViewById(R.id.middle)

    }

    /**
     * Used for both COLLECTION and FULL tabs.
     */
    class CollectionViewHolder(itemView: View, adapter: g<*>) : BaseViewHolder(itemView, adapter) {
        @JvmField
        val collectionName: TextView =
            itemView.findViewById(R.id.fragment_description_details_collection_name)
        @JvmField
        val collectionDescription: TextView =
            itemView.findViewById(R.id.fragment_description_details_collection_description)
        @JvmField
        val description: TextView = itemView.findViewById(R.id.fragment_description_details_description)

    }

    class AlbumViewHolder(itemView: View, adapter: g<*>) :
        BaseViewHolder(itemView, adapter) {
        @JvmField
        val albumRecycler: RecyclerView = itemView.findViewById(R.id.fragment_description_album_recycler)


        /**
         * Height is the image height plus padding above and below; for example, a 200 px image
         * with 8 px padding gives 200 + 2 × 8 = 216 px.
         */
        init {
            val height =
                itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
            val carrouselPaddingSize =
                itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)

            albumRecycler.apply {
                val params = layoutParams
                params.height = height + 2 * carrouselPaddingSize
            }

        }
    }

    /**
     * Divider rows need no view lookups.
     */
    class DividerViewHolder(itemView: View, adapter: g<*>) : BaseViewHolder(itemView, adapter)
}
