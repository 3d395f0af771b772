/*
 * Shows a list of Catalog entries as rows with a name and a Glide-loaded thumbnail, and passes row
 * selections to every registered CatalogListener. CatalogItem wraps one catalog, creates a
 * CatalogViewHolder for the item_catalog layout and binds it. An item built as an empty holder
 * gets a holder whose views are null, and binding skips those views. Glide options are built once
 * per PhotoStyle in the companion and picked by the catalog's thumbnail style at bind time, while
 * init keeps the fragment only through a WeakReference.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.model.PhotoStyle
import com.talrerel.osmose.android.interfaces.listeners.CatalogListener
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IHeader
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.lang.ref.WeakReference

class CatalogSectionAdapter(context: Fragment) : BaseItemAdapter<CatalogSectionAdapter.CatalogItem>() {
    /**
     * Each selection notifies every listener here. Being a HashSet, the same listener added twice
     * is called once per click, in no defined order.
     */
    val catalogListeners: HashSet<CatalogListener> = HashSet()

    /**
     * When isEmpty is true, both view fields stay null, and binding checks them before use.
     */
    class CatalogViewHolder(itemView: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) : BaseViewHolder(itemView, adapter) {
        val nameView: TextView? = if (isEmpty) null else itemView.findViewById(
            R.id.item_catalog_name
        )
        val photoView: TalrerelImageView? =
            if (isEmpty) null else itemView.findViewById(R.id.item_catalog_background)
    }

    class CatalogItem : ContentListItem<Catalog, CatalogViewHolder, IHeader<*>> {
        val sectionAdapter: CatalogSectionAdapter

        /**
         * Placeholder item that carries no Catalog; withEmptyHolder and callbackId go straight to
         * ContentListItem.
         */
        constructor(sectionAdapter: CatalogSectionAdapter, withEmptyHolder: Boolean, callbackId: Int) : super(withEmptyHolder, callbackId) {
            this.sectionAdapter = sectionAdapter
        }

        /**
         * Wraps a real catalog with kind OTHER, no header and 0 as the last argument.
         */
        constructor(sectionAdapter: CatalogSectionAdapter, catalog: Catalog) : super(ListItem.ItemKind.OTHER, catalog, null, 0) {
            this.sectionAdapter = sectionAdapter
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: CatalogViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Content is asserted non-null here, so a holder that has views but no catalog throws
            // NullPointerException.
            if (holder.nameView != null) {
                holder.nameView.text = (content as Catalog?)!!.name
            }

            (content as Catalog?)?.photo()?.let {
                // The !! on the options lookup relies on the companion having filled an entry for
                // every PhotoStyle value.
                val request = sectionAdapter.glide(holder.photoView?.context)
                    .load(it.asDocument().asUrl())
                    .apply(photoStyleOptions[(content as Catalog).catalogThumbnailPhotoStyle()]!!)
                val photoView = holder.photoView
                if (photoView != null) {
                    photoView.set(ScreenHelpers.fitPhotoWithDefaults(request, photoView, (content as Catalog).catalogThumbnailPhotoStyle(), false, 0, 24))
                }
            }
                    ?: holder.photoView?.setImageResource(R.drawable.placeholder_no_photo)
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CatalogViewHolder {
            return CatalogViewHolder(itemView, adapter, true)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CatalogViewHolder {
            return CatalogViewHolder(itemView, adapter, false)
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_catalog
        }
    }

    /**
     * Each listener receives the catalog, which is null for placeholder items, together with the
     * callbackId.
     */
    override fun onItemSelected(listItem: CatalogItem, callbackId: Int): Boolean {
        val clickedItem = listItem
        for (listener in catalogListeners) {
            listener.onCatalogClicked(clickedItem.content as Catalog?, callbackId)
        }
        return false
    }

    companion object {
        /**
         * Shared by all adapters and filled once. PREFER_RGB_565 lets Glide decode thumbnails at 2
         * bytes per pixel instead of 4.
         */
        val photoStyleOptions = HashMap<PhotoStyle, RequestOptions>()

        // Glide request options for every photo style
        init {
            for (style in PhotoStyle.values()) {
                photoStyleOptions[style] = ScreenHelpers.glideOptions(style)
                    .diskCacheStrategy(ViewUtils.CACHE_STRATEGY)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    init {
        // fragmentReference lives in BaseItemAdapter; the weak reference keeps the fragment
        // collectable.
        fragmentReference = WeakReference(context)
    }
}
