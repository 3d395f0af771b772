/*
 * Builds one recap section of a cart list, turning each RecapContent into a row that shows a
 * furniture item, a part or accessory, a section header, or an empty-basket notice. For each row,
 * RecapItem first picks a layout. createViewHolderInternal then looks up only the views that
 * layout holds, and bindViewHolderInternal fills those same views, so these three steps must agree
 * on which RecapViewHolder fields are set for each type. Photo styles are read from the
 * furniture's catalog once, in the constructor, and applied through the shared Glide options in
 * the companion map. Furniture rows also show a room-surface and tile-count line computed from the
 * listener's sender form, a variant spinner and a datasheet icon.
 */
package app.cart.adapter

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.utils.parts.FloorLayout

import app.main.client.android.models.RecapContent
import app.main.client.android.screens.cart.RecapListener
import app.project.ui.VariantSpinnerRunnable
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import app.core.model.PhotoStyle
import app.project.ui.ViewUtils
import eu.davidea.flexibleadapter.FlexibleAdapter

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * The section keeps the fragment only through a WeakReference, so the adapter does not hold the
 * fragment alive. The three photo styles are fixed at construction from the given furniture's
 * catalog, and the category only affects the furniture style.
 */
class RecapSection(context: Fragment, val recapListener: RecapListener, furniture: Furniture, category: Category?) : BaseItemAdapter<RecapSection.RecapItem>() {

    val furniturePhotoStyle: PhotoStyle
    val accessoriesPhotoStyle: PhotoStyle
    val shadesPhotoStyle: PhotoStyle
    /**
     * Overwritten each time a furniture row binds, so it holds the adapter position of the
     * furniture row bound most recently, not a user choice; it stays null until one binds.
     */
    var selectedPosition: Int? = null

    init {
        fragmentReference = WeakReference(context)
        furniturePhotoStyle = ScreenHelpers.categoryPhotoStyle(furniture.catalog(), category)
        accessoriesPhotoStyle = furniture.catalog().accessoriesPhotoStyle()
        shadesPhotoStyle = furniture.catalog().shadesPhotoStyle()
    }

    /**
     * Inner class, so every item can read the section's photo styles, recapListener and
     * selectedPosition without passing them in.
     */
    inner class RecapItem(recapItem: RecapContent) : ListItem2<RecapContent, RecapSection.RecapViewHolder>(recapItem) {
        /**
         * Lets code that holds only the item, such as the callbacks built during binding, reach
         * the enclosing section.
         */
        val recapSection: RecapSection get() = this@RecapSection

        /**
         * Part and Accessory share one layout, and Header and AccessoriesHeader share another. A
         * CART_ITEM must carry a non-null configurationItem, and any other configuration or
         * content type throws instead of falling back to a layout.
         */
        override fun getLayoutResInternal(): Int = when (content().type) {
            RecapContent.Type.CART_ITEM -> when (content().configurationItem!!.type) {
                ConfigurationViewType.Furniture -> R.layout.item_recap_furniture
                ConfigurationViewType.Part, ConfigurationViewType.Accessory -> R.layout.item_recap_part
                ConfigurationViewType.Header, ConfigurationViewType.AccessoriesHeader -> R.layout.item_recap_header
                else -> throw IllegalArgumentException("Unsupported recap adapter item : ${content().configurationItem!!.type}")
            }
            RecapContent.Type.EMPTY_BASKET -> R.layout.item_recap_empty
            else -> throw IllegalArgumentException("Unsupported recap adapter item : ${content().type}")
        }

        /**
         * Only CART_ITEM rows receive data; an EMPTY_BASKET row binds nothing because its layout
         * is static. Each branch reads only the holder fields that createViewHolderInternal fills
         * for the same type, so the two methods must be changed together.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: RecapViewHolder, position: Int, payloads: List<*>) {
            val recapHolder = holder as RecapViewHolder
            if (content().type === RecapContent.Type.CART_ITEM) {
                val item = content().configurationItem!!
                // titleView is looked up for all three cart layouts, so it is a safe source for a
                // Context in every branch below.
                val context = recapHolder.titleView!!.context
                when (item.type) {
                    ConfigurationViewType.Furniture -> {
                        // This happens on bind, so scrolling that rebinds a furniture row moves
                        // selectedPosition to that row's current position.
                        selectedPosition = position
                        val configurationViewFurniture = item as ConfigurationViewFurniture
                        recapHolder.titleView!!.text = configurationViewFurniture.name()
                        // The safe call lets a furniture layout without a details view bind
                        // without failing.
                        recapHolder.detailsView?.apply {
                            if (configurationViewFurniture.hasReference()) {
                                text = configurationViewFurniture.reference(ConfigurationViewItem.Usage.RECAP)
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }
                        // The text is built as a chain of nullable steps. It is null when the
                        // sender form result is null, when it has no numeric room surface, when
                        // the furniture has no accessory of its own, or when that accessory's
                        // surface is null or not positive. Any null ends with the view hidden.
                        recapHolder.extraInfoView?.apply {
                            // run plus this?.let turns a missing sender form result into null, so
                            // the steps below are skipped.
                            val information = recapListener.senderFormResult().run {
                                this?.let {
                                    it.numericValueOf(SenderFormField.ROOM_SURFACE)
                                }?.let { roomSurface ->
                                    val configuration = configurationViewFurniture.configuration
                                    // -1 selects the accessories attached to the furniture itself
                                    configuration.accessoriesOnParent(-1L).firstOrNull()?.let { accessory ->
                                        val surface = accessory.surface()
                                        // The positive check keeps the divide below from receiving
                                        // zero and keeps negative surfaces from producing a tile
                                        // count.
                                        if (surface != null && surface > BigDecimal.ZERO) {
                                            // The tile count is the room surface divided by one
                                            // accessory surface, then multiplied by
                                            // EXTRA_TILES_FACTOR, floored at one and rounded to a
                                            // whole number. For example, 12.5 over 0.25 gives 50,
                                            // and that result is then scaled by the factor. The
                                            // divide keeps enough precision that a small room over
                                            // a large tile keeps its fraction until the factor and
                                            // the floor of one apply.
                                            roomSurface.divide(surface, MathContext.DECIMAL64)
                                                    .multiply(FloorLayout.EXTRA_TILES_FACTOR)
                                                    .max(BigDecimal.ONE)
                                                    .setScale(0, RoundingMode.HALF_EVEN)
                                                    .toPlainString()
                                        } else {
                                            // A missing or non-positive surface yields null here,
                                            // so the line is hidden rather than showing an invalid
                                            // count.
                                            null
                                        }
                                    }.let { floorLayoutQR ->
                                        if (floorLayoutQR != null) {
                                            // The localized pattern is filled with two values in
                                            // order: the formatted room surface, then the tile
                                            // count.
                                            val roomSurfaceStr = Model.instance().text(Strings.ROOM_SURFACE_INFORMATION)
                                            // Rounds to two decimals and drops trailing zeros,
                                            // then prints without an exponent. For example, 12.5
                                            // gives 12.50, then 12.5, and prints "12.5". 20 gives
                                            // 20.00, then 2E+1, and toPlainString still prints
                                            // "20".
                                            val roomSurfaceFormatted = roomSurface.setScale(2, RoundingMode.HALF_EVEN)
                                                    .stripTrailingZeros()
                                                    .toPlainString()
                                            String.format(roomSurfaceStr, roomSurfaceFormatted, floorLayoutQR)
                                        } else {
                                            null
                                        }
                                    }
                                }
                            }
                            text = information
                            // A blank string is hidden the same way as null, so an empty pattern
                            // does not leave an empty gap.
                            visibility = if (information.isNullOrBlank()) View.GONE else View.VISIBLE
                        }

                        // The furniture layout must contain a description view, since this branch
                        // dereferences it with !! in both cases.
                        if (configurationViewFurniture.hasDescription()) {
                            recapHolder.descriptionView!!.visibility = View.VISIBLE
                            recapHolder.descriptionView!!.text = configurationViewFurniture.description(ConfigurationViewItem.Usage.RECAP)
                        } else {
                            recapHolder.descriptionView!!.visibility = View.GONE
                        }
                        val price = configurationViewFurniture.price()
                        recapHolder.priceView!!.text = price
                        // A null price hides the view, so the price can never show as an empty
                        // field.
                        recapHolder.priceView!!.visibility = if (price == null) View.GONE else View.VISIBLE
                        if (configurationViewFurniture.hasPhoto()) {
                            // photoOptions holds an entry for every PhotoStyle value, so the !!
                            // lookup cannot miss for the furniture style.
                            val request = glide(recapHolder.photoView!!.context)
                                .load(configurationViewFurniture.photo()!!)
                                .apply(photoOptions[furniturePhotoStyle]!!)
                            recapHolder.photoView!!.set(ScreenHelpers.fitPhotoWithDefaults(request, recapHolder.photoView!!, furniturePhotoStyle, false, 0, 24))
                        } else {
                            // The placeholder is set explicitly so a recycled holder never keeps
                            // the previous row's photo.
                            recapHolder.photoView!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                        val variantLayout = recapHolder.variantLayout!!
                        val spinner = recapHolder.variantSpinner!!
                        // A new callback bound to this item is created on every bind, so variant
                        // changes are reported for the row currently shown.
                        val onVariantChangeCallback = VariantChangeCallback(this)

                        if (configurationViewFurniture.hasVariants()) {
                            variantLayout.visibility = View.VISIBLE
                            // The old listener is cleared before the adapter and selection are
                            // replaced, so these programmatic changes do not reach a callback from
                            // an earlier bind.
                            spinner.onItemSelectedListener = null
                            // availableVariants() pairs the current selection (first) with the
                            // list to offer (second).
                            val variants = configurationViewFurniture.availableVariants().second
                            val selectedVariant = configurationViewFurniture.availableVariants().first
                            val variantsAdapter = ArrayAdapter(spinner.context, R.layout.util_spinner_tiny, variants)
                            variantsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinner.adapter = variantsAdapter
                            // With no current variant, the first entry is selected. Passing false
                            // sets the selection without animation.
                            spinner.setSelection(if (selectedVariant != null) variants.indexOf(selectedVariant) else 0, false)
                            // The runnable is posted to the spinner's message queue, so it runs on
                            // the UI thread after this bind returns, with the adapter and initial
                            // selection already in place.
                            spinner.post(VariantSpinnerRunnable(spinner, variants, configurationViewFurniture, onVariantChangeCallback))
                        } else {
                            variantLayout.visibility = View.GONE
                        }

                        if (configurationViewFurniture.hasDatasheet()) {
                            // The datasheet click listener is attached only when a datasheet
                            // exists, and the icon is hidden otherwise.
                            recapHolder.iconView!!.setOnClickListener(DatasheetClickListener(this, configurationViewFurniture))
                            recapHolder.iconView!!.visibility = View.VISIBLE
                        } else {
                            recapHolder.iconView!!.visibility = View.GONE
                        }
                    }
                    // Parts and accessories share one layout and one binding. They differ only in
                    // which photo style is used.
                    ConfigurationViewType.Part, ConfigurationViewType.Accessory -> {
                        val part = item as ConfigurationViewPart
                        recapHolder.titleView!!.text = part.name(ConfigurationViewItem.Usage.RECAP)
                        // The details text joins reference and unit details with a line break only
                        // when both are present, so an empty string means there is nothing to
                        // show.
                        val details = StringBuilder(50)
                        if (part.hasReference()) {
                            details.append(part.reference(ConfigurationViewItem.Usage.RECAP))
                        }
                        if (part.hasUnitDetails()) {
                            if (details.length > 0) {
                                details.append("\n")
                            }
                            details.append(part.unitDetails(ConfigurationViewItem.Usage.RECAP))
                        }
                        recapHolder.detailsView!!.text = details.toString()
                        // The view is shown only if at least one of reference or unit details was
                        // appended.
                        recapHolder.detailsView!!.visibility = if (details.length > 0) View.VISIBLE else View.GONE
                        // Quantity is set without a null check, so the part and accessory layout
                        // must contain a quantity view.
                        recapHolder.quantityView!!.text = part.quantity(ConfigurationViewItem.Usage.RECAP)
                        if (part.hasDescription()) {
                            recapHolder.descriptionView!!.text = part.description(ConfigurationViewItem.Usage.RECAP)
                            recapHolder.descriptionView!!.visibility = View.VISIBLE
                        } else {
                            recapHolder.descriptionView!!.visibility = View.GONE
                            // Clearing the text as well as hiding it keeps stale text out of a
                            // recycled holder.
                            recapHolder.descriptionView!!.text = null
                        }
                        // The part itself decides whether its price is shown, rather than the
                        // price being null.
                        if (part.displayPartPrice()) {
                            recapHolder.priceView!!.visibility = View.VISIBLE
                            recapHolder.priceView!!.text = part.price(ConfigurationViewItem.Usage.RECAP)
                        } else {
                            recapHolder.priceView!!.text = null
                            recapHolder.priceView!!.visibility = View.GONE
                        }
                        if (part.hasPhoto()) {
                            // Accessory rows use the accessories style and Part rows use the
                            // shades style. Any other type throws before a photo is requested.
                            val photoStyle = when (part.type) {
                                ConfigurationViewType.AccessoriesHeader, ConfigurationViewType.Accessory -> accessoriesPhotoStyle
                                ConfigurationViewType.Header, ConfigurationViewType.Part -> shadesPhotoStyle
                                else -> throw IllegalArgumentException("Could not retrieve photo style for : ${part.type}")
                            }
                            // Unlike furniture, a part's photo is turned into a URL through its
                            // document before loading, and the request uses the Context taken from
                            // the title view.
                            val request = glide(context)
                                    .load(part.photo()!!.asDocument().asUrl())
                                    .apply(photoOptions[photoStyle]!!)
                            recapHolder.photoView!!.set(ScreenHelpers.fitPhotoWithDefaults(request, recapHolder.photoView!!, photoStyle, false, 0, 24))
                        } else {
                            recapHolder.photoView!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                    }
                    // Shade headers show a title and a total price for recap usage. A null total
                    // hides the price.
                    ConfigurationViewType.Header -> {
                        val header = item as ConfigurationViewShadeHeader
                        recapHolder.titleView!!.text = header.title(ConfigurationViewItem.Usage.RECAP)
                        val price = header.totalPrice(ConfigurationViewItem.Usage.RECAP)
                        recapHolder.priceView!!.text = price
                        recapHolder.priceView!!.visibility = if (price != null) View.VISIBLE else View.GONE
                    }
                    // Accessory headers compute their total without a usage argument, but the null
                    // rule for showing the price is the same as for shade headers.
                    ConfigurationViewType.AccessoriesHeader -> {
                        val header = item as ConfigurationViewAccessoryHeader
                        recapHolder.titleView!!.text = header.title(ConfigurationViewItem.Usage.RECAP)
                        val price = header.totalPrice()
                        recapHolder.priceView!!.text = price
                        recapHolder.priceView!!.visibility = if (price != null) View.VISIBLE else View.GONE
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * The holder is created per content type, and only the views that type's layout contains
         * are looked up. The other fields stay null, which is why binding touches only the
         * matching ones.
         */
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): RecapViewHolder {
            return if (content().type === RecapContent.Type.CART_ITEM) {
                val itemType = content().configurationItem!!.type
                RecapViewHolder(itemView, adapter).apply {
                    when (itemType) {
                        ConfigurationViewType.Furniture -> {
                            titleView = itemView.findViewById(R.id.item_recap_title)
                            detailsView = itemView.findViewById(R.id.item_recap_details)
                            extraInfoView = itemView.findViewById(R.id.item_recap_extra_information)
                            descriptionView = itemView.findViewById(R.id.item_recap_description)
                            priceView = itemView.findViewById(R.id.item_recap_price)
                            photoView = itemView.findViewById(R.id.item_recap_photo)
                            variantLayout = itemView.findViewById(R.id.item_recap_furniture_variant_layout)
                            variantSpinner = itemView.findViewById(R.id.item_recap_furniture_variant_spinner)
                            // The version label is optional in the layout. When present, its text
                            // is set once here rather than on every bind.
                            val versionLabel = itemView.findViewById<TextView>(R.id.item_recap_furniture_variant_label)
                            if (versionLabel != null) {
                                val context = itemView.context
                                versionLabel.text = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.version))
                            }
                            iconView = itemView.findViewById(R.id.item_recap_icon)
                        }
                        ConfigurationViewType.Part, ConfigurationViewType.Accessory -> {
                            titleView = itemView.findViewById(R.id.item_recap_title)
                            priceView = itemView.findViewById(R.id.item_recap_price)
                            detailsView = itemView.findViewById(R.id.item_recap_details)
                            descriptionView = itemView.findViewById(R.id.item_recap_description)
                            photoView = itemView.findViewById(R.id.item_recap_photo)
                            quantityView = itemView.findViewById(R.id.item_recap_quantity)
                        }
                        ConfigurationViewType.AccessoriesHeader, ConfigurationViewType.Header -> {
                            titleView = itemView.findViewById(R.id.item_recap_title)
                            priceView = itemView.findViewById(R.id.item_recap_price)
                        }
                        else -> {
                        }
                    }
                }
            } else {
                // Outside CART_ITEM, only EMPTY_BASKET is accepted. Its holder has no views
                // assigned, and any other content type fails at creation.
                val itemType = content().type
                val recapHolder = RecapViewHolder(itemView, adapter)
                when (itemType) {
                    RecapContent.Type.EMPTY_BASKET -> recapHolder
                    else -> throw IllegalStateException("RecapAdapter : unknow item type.")
                }
            }
        }


        /**
         * Empty rows get a bare holder with no view lookups.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): RecapViewHolder {
            return RecapViewHolder(itemView, adapter)
        }
    }

    /**
     * Every view field is nullable because each layout fills only the subset its row type uses.
     * Furniture rows are the only ones that set the variant, extra-info and icon views.
     */
    class RecapViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter) {

        var photoView: TalrerelImageView? = null
        var titleView: TextView? = null
        var detailsView: TextView? = null
        var extraInfoView: TextView? = null
        var descriptionView: TextView? = null
        var quantityView: TextView? = null
        var priceView: TextView? = null
        var variantSpinner: Spinner? = null
        var variantLayout: View? = null
        var iconView: View? = null
    }

    companion object {
        /**
         * The map is built once and shared by every section. It holds one entry per PhotoStyle
         * value, in declaration order. Each entry decodes to RGB_565, which uses two bytes per
         * pixel and no alpha, and all entries share one disk cache strategy and the same
         * placeholder and error drawables.
         */
        val photoOptions: Map<PhotoStyle, RequestOptions> = LinkedHashMap<PhotoStyle, RequestOptions>().also {
            PhotoStyle.values().forEach { photoStyle ->
                it[photoStyle] = ScreenHelpers.glideOptions(photoStyle)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(ViewUtils.CACHE_STRATEGY)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
