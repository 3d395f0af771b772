/*
 * Lists Configuration entries as rows with a furniture name, total price, photo and checkbox, and
 * reports row selections and checkbox changes to two separate listener sets. ConfigurationItem
 * keeps one configuration plus its checked flag. Binding copies that flag into the checkbox and
 * attaches a ConfigurationCheckListener, which updates the flag and notifies checkListeners. Photo
 * options are prepared once per PhotoStyle in the companion and picked by the adapter's
 * photoStyle. showCheckboxes fixes the checkbox visibility when each holder is created.
 */
package app.cart.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.model.PhotoStyle
import app.project.event.listener.ConfigurationCheckedListener
import app.project.event.listener.ConfigurationListener
import app.project.ui.BackgroundStyler
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IHeader

class ConfigurationSectionAdapter(
    context: Fragment,
    val photoStyle: PhotoStyle,
    val showCheckboxes: Boolean
) : BaseItemAdapter<ConfigurationSectionAdapter.ConfigurationItem>() {
    /**
     * Notified from onItemSelected with the clicked configuration.
     */
    val configurationListeners: HashSet<ConfigurationListener> = HashSet()
    /**
     * Notified by ConfigurationCheckListener on each checkbox change.
     */
    val checkListeners: HashSet<ConfigurationCheckedListener> = HashSet()

    class ConfigurationViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<*>,
        showCheckbox: Boolean
    ) : BaseViewHolder(itemView, adapter) {
        val nameView: TextView? = itemView.findViewById(R.id.item_configuration_name)
        val priceView: TextView? = itemView.findViewById(R.id.item_configuration_price)
        val photoView: TalrerelImageView? = itemView.findViewById(R.id.item_configuration_image)
        // Visibility is set once, when the holder is created. With GONE the checkbox takes no
        // layout space, but binding still sets its state and listener.
        val checkBox: CheckBox? = itemView.findViewById<CheckBox?>(R.id.item_configuration_checkbox)
            ?.also { it.visibility = if (showCheckbox) View.VISIBLE else View.GONE }

    }

    /**
     * checked is the source of truth for the checkbox. Because holders are recycled, every bind
     * writes it back into the view.
     */
    class ConfigurationItem
        (val sectionAdapter: ConfigurationSectionAdapter, configuration: Configuration,
         var checked: Boolean
    ) : ContentListItem<Configuration, ConfigurationViewHolder, IHeader<*>>(ListItem.ItemKind.OTHER, configuration, null, 0) {
        override fun getLayoutResInternal(): Int {
            return R.layout.item_configuration
        }

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ConfigurationViewHolder, position: Int, payloads: List<*>) {
            val holder = holder as ConfigurationViewHolder
            val context = holder.itemView.context
            // configuration is asserted non-null. Without furniture the name becomes an empty
            // string.
            val configuration = content as Configuration?
            holder.nameView!!.text = if (configuration!!.hasFurniture()) configuration.furniture().name() else ""
            val totalPrice = configuration.prices().totalAsString()
            // INVISIBLE keeps the price's space, so rows with and without a price line up. A null
            // price also sets the text to null.
            holder.priceView!!.visibility = if (totalPrice == null) View.INVISIBLE else View.VISIBLE
            holder.priceView!!.text = totalPrice
            // The old listener is detached before isChecked is set. Otherwise restoring a recycled
            // holder's state would fire the previous item's listener and overwrite that item's
            // flag.
            holder.checkBox!!.setOnCheckedChangeListener(null)
            holder.checkBox!!.isChecked = checked
            holder.checkBox!!.setOnCheckedChangeListener(ConfigurationCheckListener(this))
            // The URL is null when there is no furniture or no main photo, and that case takes the
            // placeholder branch.
            val mainPhoto = if (configuration.hasFurniture()) configuration.furniture(true).mainPhoto?.url() else null
            if (mainPhoto != null) {
                // The placeholder branch paints a background color. A recycled holder may still
                // carry it, so the background goes through BackgroundStyler before the load.
                BackgroundStyler.setBackground(holder.photoView!!, null)
                val request = sectionAdapter.glide(context)
                    .load(mainPhoto)
                    .apply(photoStyleOptions[sectionAdapter.photoStyle]!!)
                // photoView is non-null past the !! above, so the smart cast allows the plain
                // call.
                holder.photoView.set(ScreenHelpers.fitPhotoWithDefaults(request, holder.photoView, sectionAdapter.photoStyle, false, 0, 24))
            } else {
                // No photo: the background color and the no-photo drawable are set directly, with
                // no Glide request.
                holder.photoView!!.setBackgroundColor(ViewUtils.getColor(context, R.color.background))
                holder.photoView!!.setImageResource(R.drawable.placeholder_no_photo)
            }
        }

        // Both factories build the same holder, so an empty item still has all of its views looked
        // up.
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ConfigurationViewHolder {
            return ConfigurationViewHolder(itemView, adapter, sectionAdapter.showCheckboxes)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ConfigurationViewHolder {
            return ConfigurationViewHolder(itemView, adapter, sectionAdapter.showCheckboxes)
        }

    }

    /**
     * Each listener gets the row's configuration and the callbackId.
     */
    override fun onItemSelected(listItem: ConfigurationItem, callbackId: Int): Boolean {
        val clickedItem = listItem as ConfigurationItem
        for (listener in configurationListeners) listener.onConfigurationSelected(
            clickedItem.content as Configuration, callbackId
        )
        return false
    }

    companion object {
        /**
         * Unlike the catalog options, no decode format is set, so Glide uses its default.
         */
        val photoStyleOptions = HashMap<PhotoStyle, RequestOptions>()

        // Glide request options for every photo style
        init {
            for (style in PhotoStyle.values()) {
                photoStyleOptions[style] = (ScreenHelpers.glideOptions(style)
                    .diskCacheStrategy(ViewUtils.CACHE_STRATEGY)
                    .placeholder(R.drawable.placeholder_no_photo) as RequestOptions)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    init {
        // The fragment is held weakly so that this adapter does not keep it alive.
        fragmentReference = WeakReference(context)
    }
}
