/*
 * Lists configurable targets as fixed-width, full-height cells showing a name and an optional
 * photo, and notifies every registered ConfigurableTargetListener when one is selected. Each
 * ConfigurableTargetItem caches a PhotoCallbackHolder whose callback, a
 * ConfigurableTargetPhotoBinder, is created on first bind and reused afterwards. If the adapter's
 * invalidatedPositions contains the bound position, that entry is removed and the callback is
 * rebuilt. Binding aligns the title to the bottom when a photo exists and centers it otherwise.
 */
package app.ui.partchooser.item

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.listeners.ConfigurableTargetListener
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers.glideOptions
import com.talrerel.osmose.android.poldem.noeme.R
import app.core.model.PhotoStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import eu.davidea.flexibleadapter.FlexibleAdapter as g
import eu.davidea.viewholders.FlexibleViewHolder as c
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem
import ui.recycler.item.ListItem2
import java.lang.ref.WeakReference

class ConfigurableTargetAdapter
constructor(context: Fragment) : BaseItemAdapter<ListItem<ConfigurableTarget<*>, out c>>() {

    val photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER
    // A set, so a listener registered twice is notified only once per selection.
    val listeners = mutableSetOf<ConfigurableTargetListener>()

    init {
        fragmentReference = WeakReference(context)
    }

    override fun onItemSelected(item: ListItem<ConfigurableTarget<*>, out c>, position: Int): Boolean {
        // With no listeners, a selection does nothing beyond returning false.
        for (listener in listeners) {
            listener.onConfigurableTargetSelected(item.content(), position)
        }
        return false
    }

    // Wraps the nullable callback so an item can cache it and drop it as one value.
    class PhotoCallbackHolder {
        var callback: ((TalrerelImageView) -> Unit)? = null
    }

    class ConfigurableTargetItem constructor(val adapter: ConfigurableTargetAdapter, configurableTarget: ConfigurableTarget<*>) : ListItem2<ConfigurableTarget<*>, ConfigurableTargetViewHolderBase>(configurableTarget) {

        /**
         * Null until the first bind to a ConfigurableTargetViewHolder, and again after the
         * position is invalidated.
         */
        var photoCallback: PhotoCallbackHolder? = null

        override fun bindViewHolderInternal(adapter: g<*>, holder: ConfigurableTargetViewHolderBase, position: Int, payloads: List<*>) {
            // An invalidated position drops the cached photo callback so it is rebuilt
            if (this.adapter.invalidatedPositions.remove(position)) {
                photoCallback = null
            }
            if (holder is ConfigurableTargetViewHolder) {
                val target = content!!
                // The Elvis branch runs only when no callback is cached; apply stores the new
                // holder back on the item so later binds reuse it.
                val photoCallback = photoCallback ?: PhotoCallbackHolder().apply {
                    this.callback = ConfigurableTargetPhotoBinder(this@ConfigurableTargetItem, target)
                    this@ConfigurableTargetItem.photoCallback = this
                }

                holder.title.value.setText(content!!.name())
                val photoPath = content!!.photo()
                // Assumes the title's parent is a RelativeLayout; any other parent makes this cast
                // throw.
                val titleLayoutParam = holder.title.value.layoutParams as RelativeLayout.LayoutParams
                // Rules are both added and removed on each branch because holders are recycled,
                // and a rule left by the previous bind would otherwise stay in place.
                if (photoPath != null) {
                    holder.photo.value.visibility = View.VISIBLE
                    titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    titleLayoutParam.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    // The callback is never null here, since every PhotoCallbackHolder created
                    // above is given one before use.
                    photoCallback.callback!!.invoke(holder.photo.value)
                } else {
                    titleLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    titleLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
                    holder.photo.value.visibility = View.GONE
                }
            } else {
                // Only ConfigurableTargetViewHolder is bound; any other holder type, including the
                // base type, makes binding throw.
                throw IllegalArgumentException("Unsupported view holder")
            }
        }

        override fun getLayoutResInternal(): Int = R.layout.item_part_chooser_configurable_target

        override fun createEmptyViewHolderInternal(adapter: g<*>, itemView: View): ConfigurableTargetViewHolderBase {
            return ConfigurableTargetViewHolderBase(itemView, adapter)
        }

        override fun createViewHolderInternal(adapter: g<*>, itemView: View): ConfigurableTargetViewHolder {
            return ConfigurableTargetViewHolder(itemView, adapter)
        }
    }

    class ConfigurableTargetViewHolder(itemView: View, adapter: g<*>) : ConfigurableTargetViewHolderBase(itemView, adapter) {

        /**
         * Lazy, so each view is looked up on first access during binding and then kept for that
         * holder.
         */
        val title: Lazy<TalrerelTextView> = lazy { itemView.findViewById<TalrerelTextView>(R.id.item_title) }
        val photo: Lazy<TalrerelImageView> = lazy { itemView.findViewById<TalrerelImageView>(R.id.item_photo) }

        /**
         * Every target cell is as wide as part_chooser_item_size and fills the parent's height;
         * itemView must already have layout params.
         */
        init {
            val itemWidth = itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams.width = itemWidth
        }
    }

    open class ConfigurableTargetViewHolderBase(itemView: View, adapter: g<*>) : BaseViewHolder(itemView, adapter, false)

    companion object {

        val GLIDE_OPTIONS: MutableMap<PhotoStyle, RequestOptions> = HashMap()
        /**
         * Plain FIT_CENTER options without the size multiplier or placeholders; the photo binder
         * uses them when it loads the no-photo drawable itself.
         */
        val DEFAULT_GLIDE_OPTION = glideOptions(PhotoStyle.FIT_CENTER)

        init {
            for (style in PhotoStyle.values()) {
                // Each style loads at 75% of the target size and shows the no-photo or error
                // drawable while loading or on failure.
                GLIDE_OPTIONS[style] = glideOptions(style).sizeMultiplier(0.75f)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
