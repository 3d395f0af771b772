package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.data.Downloads
import app.core.model.PhotoStyle
import app.project.event.listener.CatalogListener
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import app.project.ui.recycler.holder.BaseViewHolder
import app.project.ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem
import com.google.android.gms.internal.measurement.zzdy
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Catalog
import d.d.a.q.b
import d.d.a.u.e
import java.lang.ref.WeakReference
import o1.a.a.g
import o1.a.b.c

/**
 * Adapter for a list of catalogs; selection is forwarded to every registered CatalogListener, and
 * the fragment is held only weakly.
 */
class CatalogSectionAdapter(context: Fragment) : BaseItemAdapter() {
    val catalogListeners: HashSet<CatalogListener> = HashSet()

    /**
     * When isEmpty is true both views stay null, so binding an empty-layout holder must not touch
     * them.
     */
    class CatalogViewHolder(itemView: View, adapter: g<*>, isEmpty: Boolean) : BaseViewHolder(itemView, adapter) {
        val nameView: TextView? = if (isEmpty) null else itemView.findViewById(
            R.id.item_catalog_name
        )
        val photoView: TalrerelImageView? =
            if (isEmpty) null else itemView.findViewById(R.id.item_catalog_background)
    }

    class CatalogItem : ContentListItem {
        val sectionAdapter: CatalogSectionAdapter

        /**
         * Placeholder item with no catalog content; callbackId is passed on to identify it in
         * selection callbacks.
         */
        constructor(sectionAdapter: CatalogSectionAdapter, withEmptyHolder: Boolean, callbackId: Int) : super(withEmptyHolder, callbackId, false) {
            this.sectionAdapter = sectionAdapter
        }

        constructor(sectionAdapter: CatalogSectionAdapter, catalog: Catalog) : super(catalog) {
            this.sectionAdapter = sectionAdapter
        }

        override fun bindViewHolderInternal(
            adapter: g<*>,
            holder: c,
            position: Int,
            payloads: List<*>
        ) {
            // Name is set only when the holder has a name view, which is not the case for empty
            // holders.
            val holder = holder as CatalogViewHolder
            if (holder.nameView != null) {
                holder.nameView.text = (content as Catalog?)!!.name
            }

            (content as Catalog?)!!.photo()?.let {
                val request = sectionAdapter.glide(holder.photoView?.context)
                    .r(Downloads.documentUrl(it.asDocument()))
                    .L_2(photoStyleOptions[(content as Catalog).catalogThumbnailPhotoStyle()]!!)
                val photoView = holder.photoView
                if (photoView != null) {
                    photoView.set(zzdy.y(request, photoView, (content as Catalog).catalogThumbnailPhotoStyle(), false, 0, 24))
                }
            }
                    ?: holder.photoView?.setImageResource(R.drawable.placeholder_no_photo)
        }

        override fun createEmptyViewHolderInternal(adapter: g<*>, itemView: View): c {
            return CatalogViewHolder(itemView, adapter, true)
        }

        override fun createViewHolderInternal(adapter: g<*>, itemView: View): c {
            return CatalogViewHolder(itemView, adapter, false)
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_catalog
        }
    }

    /**
     * Returns false after notifying all listeners; each listener gets the same catalog and
     * callbackId.
     */
    override fun onItemSelected(listItem: ListItem?, callbackId: Int): Boolean {
        val clickedItem = listItem as CatalogItem
        for (listener in catalogListeners) {
            listener.onCatalogSelected(clickedItem.content as Catalog, callbackId)
        }
        return false
    }

    companion object {
        val photoStyleOptions = HashMap<PhotoStyle, e>()

        // Glide request options for every photo style
        init {
            // Options are built once per style at class load; RGB_565 halves bitmap memory
            // compared with ARGB_8888 at the cost of alpha.
            for (style in PhotoStyle.values()) {
                photoStyleOptions[style] = (zzdy.b0(style)
                    .D(ViewUtils.CACHE_STRATEGY)
                    .q(b.PREFER_RGB_565)
                    .y(R.drawable.placeholder_no_photo) as e)
                    .o(R.drawable.placeholder_photo_error)
            }
        }
    }

    init {
        // A weak reference keeps the adapter from holding a destroyed fragment alive.
        fragmentReference = WeakReference(context)
    }
}
