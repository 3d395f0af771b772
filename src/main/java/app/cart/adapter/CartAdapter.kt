/*
 * Drives a RecyclerView list of cart rows: configuration rows, project rows and separator rows,
 * each chosen by the ordinal of its content's ItemType. CartItem wraps one CartContent, picks its
 * layout, builds a CartViewHolder and fills it, while CartViewHolder looks up the views and routes
 * button, quantity and expand events through CartClickListener and its own callbacks to every
 * registered CartListener. DetailsViewPool keeps inflated header, shade and accessory detail rows
 * and hands them out again when a configuration row is rebound. The pool needs its context, set in
 * onAttachedToRecyclerView, before any configuration row with detail items is bound. The flag on
 * CartContent is shared state: toggling it expands a row, binding reads it, and updateItems
 * carries it over to matching configurations in a new list.
 */
package app.cart.adapter

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import app.cart.content.CartContent
import app.cart.content.ConfigurationContent
import app.cart.content.ProjectContent
import app.cart.listener.CartListener
import app.project.ui.AnimationSpeed
import app.project.ui.QuantityWatcher
import app.project.ui.NumberInputFilter
import app.project.ui.VariantSpinnerRunnable
import app.project.ui.QuantityRange
import app.project.ui.ViewUtils
import app.project.ui.views.TalrerelTintedView
import app.core.model.PhotoStyle
import core.datalayer.format.DateFormats
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import ui.recycler.item.ListItem
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Cart items list adapter.
 */
class CartAdapter(context: Fragment) : BaseItemAdapter<CartAdapter.CartItem>() {
    /*
    Data
     */
    init {
        /* Fragment that will contain this. */
        fragmentReference = WeakReference(context)
    }

    /**
     * Listeners.
     */
    val listeners: HashSet<CartListener> = HashSet()

    /**
     * View pool for the details.
     */
    val detailsPool: DetailsViewPool = DetailsViewPool()


    /*
    Life cycle
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        /* Update the context in the details pool. */
        val context = recyclerView.context
        // The pool inflates detail views with this context, so it must be set before the first
        // bind; onDetachedFromRecyclerView sets it back to null.
        detailsPool.context = context

        /* Initialize types in the gutter. */
        detailsPool.viewsByType[DetailsViewPool.DetailsType.HEADER] = ArrayList()
        // Each detail type starts with an empty list. obtain treats a missing list and an empty
        // list alike by inflating a new holder, and recycle recreates a missing list through
        // getOrPut.
        detailsPool.viewsByType[DetailsViewPool.DetailsType.SHADE] = ArrayList()
        detailsPool.viewsByType[DetailsViewPool.DetailsType.ACCESSORY] = ArrayList()

        // The pool is ready before the base class finishes attaching.
        super.onAttachedToRecyclerView(recyclerView)
    }
    /**
     * Detaching drops the context and every pooled holder, so a later attach starts with empty
     * lists and inflates fresh detail views.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        /* Remove the context reference. */
        detailsPool.context = null

        /* Clean up gutter. */
        for (gutter in detailsPool.viewsByType.values) {
            // Each list is emptied before the map itself is cleared.
            gutter.clear()
        }
        detailsPool.viewsByType.clear()
    }


    /*
    Implementation
    ---
    Cart items.
     */
    /**
     * Update the items.
     *
     * @param items Updated items.
     */
    override fun updateItems(items: List<CartItem>) {
        /* Reset the items *flag* value. */
        val selectedItems: MutableList<CartItem> = ArrayList()
        // A copy of the current items is filtered, so removals below never touch the adapter's own
        // list.
        selectedItems.addAll(currentItems)
        // The iterator is needed because items are removed while the loop walks the copy.
        val selectedIterator = selectedItems.iterator()
        while (selectedIterator.hasNext()) {
            val item: CartItem = selectedIterator.next()
            // Only OTHER-kind items carry CartContent. Any other kind maps to null, fails the
            // check below, and is dropped.
            val cartContent: CartContent? = if (item.type() === ListItem.ItemKind.OTHER) item.content()!! as CartContent else null
            // Only expanded items stay. The flag is what toggleExpanded flips and what the bind
            // reads to expand or collapse a row.
            if (cartContent?.flag != true) {
                selectedIterator.remove()
            }
        }

        /* Determine the items that were selected, that we want to keep. */
        for (updatedItem in items) {
            // For each incoming item, any previously expanded configuration with an equal
            // configuration sets the new item's flag. Example: configuration A was expanded, and a
            // new list arrives with a fresh ConfigurationContent for A; its flag becomes true, so
            // A is bound expanded again once the posted applyItems runs.
            if (updatedItem.type() === ListItem.ItemKind.OTHER) {
                /* An item exists and the configurations match. */
                for (selectedItem in selectedItems) {
                    // Both sides are checked for CONFIG before the casts to ConfigurationContent.
                    // Configurations are compared with ==, not by identity. The flag is only ever
                    // set to true here, never cleared.
                    if ((updatedItem.content()!! as CartContent).type() === CartContent.ItemType.CONFIG
                        && (selectedItem.content()!! as CartContent).type() === CartContent.ItemType.CONFIG
                        && (updatedItem.content()!! as ConfigurationContent).configurationView().configuration == (selectedItem.content()!! as ConfigurationContent).configurationView().configuration) {
                        (updatedItem.content()!! as CartContent).flag = true
                    }
                }
            }
        }

        /* Update the items in the super. */
        handler.post { applyItems(items) }
    }

    /**
     * Prefix a text with the bullet symbol.
     *
     * @param context The context.
     * @param text The text.
     * @return The text preceded by the bullet symbol.
     */
    /** Redraws the rows. */
    fun refreshItems() = notifyDataSetChanged()

    /**
     * Joins the bullet string resource, one space and the text. Example: "Handle" becomes the
     * bullet, a space, then "Handle".
     */
    private fun withBullet(context: Context, text: String): String {
        return ScreenHelpers.getString(context, R.string.inn_bullet_symbol) + " " + text
    }


    /*
    Classes
     */
    /**
     * Cart item.
     *
     * @constructor Wrapper around the cart content.
     *
     * @property photoTarget Photo target.
     */
    inner class CartItem : ListItem2<CartContent, CartAdapter.CartViewHolder> {
        /**
         * Load a configuration photo?
         */
        var photoTarget: PhotoTarget? = null

        /** The adapter of this row. */
        val adapter: CartAdapter get() = this@CartAdapter

        /**
         * Builds an item from a selectable flag and a position instead of content. Layout lookup
         * and binding call content()!!, so this item needs content before it is laid out or bound.
         */
        constructor(selectable: Boolean, position: Int) : super(selectable, position, false)

        /**
         * Wraps one cart entry. Its content's type decides the layout, the holder setup and the
         * binding.
         */
        constructor(cartItem: CartContent) : super(cartItem)

        /* ListItem */
        override fun getLayoutResInternal(): Int {
            /* 0: configuration, 1: project, 2 and 3: separators. */
            return when ((this.content()!! as CartContent).type()?.ordinal) {
                // The ordinal mapping here must match the one in createViewHolderInternal,
                // bindViewHolderInternal and the CartViewHolder constructor. A null type gives a
                // null ordinal and reaches the exception.
                0 -> R.layout.item_cart
                1 -> R.layout.item_cart_project
                2, 3 -> R.layout.item_cart_separator
                else -> throw IllegalArgumentException("Unsupported cart item type")
            }
        }
        /**
         * This holder skips all view lookups and leaves every view field null. Binding a
         * configuration or project row with it would fail on the first !! access.
         */
        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): CartViewHolder {
            return CartViewHolder(itemView, adapter)
        }
        /**
         * The typed constructor looks up the views and wires the listeners that match this item's
         * content type.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): CartViewHolder {
            val itemType: CartContent.ItemType = (this.content()!! as CartContent).type()
            return CartViewHolder(itemView, itemType, adapter)
        }
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: CartViewHolder, position: Int, payloads: List<*>) {
            val viewHolder: CartViewHolder = holder as CartViewHolder
            val itemView = viewHolder.itemView
            val context = itemView.context
            // Dispatches on the same ordinal as the layout choice: 0 configuration, 1 project, 2
            // and 3 separators.
            when ((this.content()!! as CartContent).type()?.ordinal) {
                0 -> {
                    /* Extract the data. */
                    val configurationContent: ConfigurationContent = this.content()!! as ConfigurationContent

                    /* Determine the configuration's photo target. */
                    if (this.photoTarget == null) {
                        // photoTarget is built only on the first bind of this item. Later binds
                        // reuse the stored loader instead of reading mainPhoto again.
                        if ((this.content()!! as CartContent).type() == CartContent.ItemType.CONFIG) {
                            photoTarget = PhotoTarget()

                            /* Extract the useful information. */
                            val furniture: Furniture = (this.content()!! as ConfigurationContent).configurationView().configuration.furniture()
                            // A null mainPhoto leaves onLoaded null, and the furniture bind below
                            // then shows the no-photo placeholder.
                            val mainPhoto: String? = (this.content()!! as ConfigurationContent).configurationView().mainPhoto()

                            /* Prepare the photo load *onLoaded* event. */
                            if (mainPhoto != null) {
                                /* Catalog of the furniture. */
                                val catalog: Catalog = furniture.catalog()
                                /* Photo style of the furniture's category. */
                                // The category's own photo style waits for the catalog's category data.
                                val photoStyle = PhotoStyle.CENTER_CROP
                                // The lambda captures the URL and applies the CENTER_CROP options.
                                // The companion init fills PHOTO_OPTIONS for every PhotoStyle, so
                                // the !! lookup finds an entry.
                                this.photoTarget!!.onLoaded = { view: TalrerelImageView -> view.set(glide(view.context).load(mainPhoto).apply(PHOTO_OPTIONS[photoStyle]!!)) }
                            } else {
                                // No photo URL: the null loader makes the furniture bind fall back
                                // to the placeholder drawable.
                                photoTarget!!.onLoaded = null
                            }
                        }
                    }
                    // A local copy of the property is read during the item loop below.
                    val target = photoTarget

                    /* Style the item and determine which elements need to be hidden depending on their position. */
                    val radiusSmall = context.resources.getDimension(R.dimen.button_rounded_radius)
                    var backgroundRes = R.color.item_background
                    var showBigBottomLine = false
                    var showBottomLine = false
                    var showSideLines = false
                    // Position ordinal 0 rounds all four corners and keeps the default background
                    // with no lines. Ordinal 1 rounds only the last two corner arguments, shows
                    // the big bottom line and the side lines, and uses the light project color.
                    // Ordinal 2 rounds nothing and shows the thin bottom line and the side lines.
                    // Any other ordinal keeps the defaults set above.
                    when (configurationContent.configurationView().projectPosition().ordinal) {
                        0 -> {
                            ViewUtils.roundCorners(viewHolder.mainLayout!!, radiusSmall, true, true, true, true)
                        }
                        1 -> {
                            ViewUtils.roundCorners(viewHolder.mainLayout!!, radiusSmall, false, false, true, true)
                            showBigBottomLine = true
                            showSideLines = true
                            backgroundRes = R.color.cart_project_item_light
                        }
                        2 -> {
                            ViewUtils.roundCorners(viewHolder.mainLayout!!, radiusSmall, false, false, false, false)
                            showBottomLine = true
                            showSideLines = true
                            backgroundRes = R.color.cart_project_item_light
                        }
                        else -> {}
                    }
                    (viewHolder.mainLayout as TalrerelTintedView).setBackgroundTint(AppCompatResources.getColorStateList(context, backgroundRes))

                    /* Apply the visual style to the views. */
                    viewHolder.bottomLine!!.visibility = if (showBottomLine) View.VISIBLE else View.INVISIBLE
                    // The thin bottom line uses INVISIBLE, so it keeps its space when hidden. The
                    // big line and the side parts use GONE and take no space.
                    viewHolder.bottomLineBig!!.visibility = if (showBigBottomLine) View.VISIBLE else View.GONE
                    viewHolder.partLeft!!.visibility = if (showSideLines) View.VISIBLE else View.GONE
                    viewHolder.partRight!!.visibility = if (showSideLines) View.VISIBLE else View.GONE

                    /* Reset the parts and accessories details views. */
                    for (i in viewHolder.accessoryDetails!!.childCount - 1 downTo 0) {
                        // Children are walked from last to first and handed to the pool while
                        // still attached. removeAllViews then detaches them, so they have no
                        // parent when obtain hands them out again in this bind or another.
                        detailsPool.recycle(viewHolder.accessoryDetails!!.getChildAt(i))
                    }
                    viewHolder.accessoryDetails!!.removeAllViews()
                    for (i in viewHolder.shadeDetails!!.childCount - 1 downTo 0) {
                        detailsPool.recycle(viewHolder.shadeDetails!!.getChildAt(i))
                    }
                    viewHolder.shadeDetails!!.removeAllViews()

                    /* Fill in the content. */
                    /* Extract useful information. */
                    val price: String? = configurationContent.configurationView().configuration.prices().totalAsString()

                    /* Price TV display. */
                    viewHolder.price!!.visibility = if (price == null) View.GONE else View.VISIBLE
                    // A null total hides the price view and sets its text to null.
                    viewHolder.price!!.text = price

                    /* Creation date. */
                    viewHolder.date!!.text = DateFormats.format(
                        configurationContent.configurationView().configuration.creationDate,
                    )

                    /* Quantity field. */
                    val quantityTxt = String.format(
                        Locale.getDefault(),
                        "%d",
                        configurationContent.configurationView().quantity,
                    )
                    // Formats the quantity as a plain decimal with the default locale. Example: 3
                    // becomes "3".
                    viewHolder.quantity!!.setText(quantityTxt)
                    // A recycled holder may keep focus from an earlier bind. The validate button
                    // follows the current focus, as the holder's onFocusChange does.
                    viewHolder.quantityValidate!!.visibility = if (viewHolder.quantity!!.hasFocus()) View.VISIBLE else View.INVISIBLE

                    /* Configuration items: 0 furniture, 3 shade header, 4 shade, 6 accessory header, 7 accessory. */
                    for (item in configurationContent.configurationView().items) {
                        // Detail rows are added in the order the configuration view lists its
                        // items. Any type ordinal not handled here is skipped.
                        when (item.type.ordinal) {
                            0 -> {
                                val furniture = item as ConfigurationViewFurniture

                                /* Photo. */
                                target!!.onLoaded?.let {
                                    // Runs the photo loader on the photo view when one exists,
                                    // otherwise shows the no-photo placeholder. target is not null
                                    // because photoTarget was created above for CONFIG content.
                                    it(viewHolder.photo!!)
                                } ?: viewHolder.photo!!.setImageResource(R.drawable.placeholder_no_photo)

                                /* Name. */
                                viewHolder.name!!.text = furniture.name()

                                /* Visualize button visibility. */
                                viewHolder.visualizeButton!!.visibility = if (furniture.isDisplayable) View.VISIBLE else View.GONE

                                /* Reference. */
                                if (furniture.hasReference()) {
                                    // Both reference and description ask for the CART usage of the
                                    // text, and each view is hidden when its data is absent.
                                    viewHolder.mainReference!!.text = furniture.reference(ConfigurationViewItem.Usage.CART)
                                    viewHolder.mainReference!!.visibility = View.VISIBLE
                                } else {
                                    viewHolder.mainReference!!.visibility = View.GONE
                                }

                                /* Description. */
                                if (furniture.hasDescription()) {
                                    viewHolder.description!!.text = furniture.description(ConfigurationViewItem.Usage.CART)
                                    viewHolder.description!!.visibility = View.VISIBLE
                                } else {
                                    viewHolder.description!!.visibility = View.GONE
                                }

                                /* Variants spinner. */
                                val variantLayout = viewHolder.variantLayout!!
                                val spinner = viewHolder.spinner!!
                                // A new listener is made on every bind with the position passed to
                                // this bind.
                                val spinnerListener = VariantChangeListener(this, configurationContent, position)

                                /* Prepare the spinner if needed (otherwise, set it to GONE). */
                                if (furniture.hasVariants()) {
                                    // The spinner's old listener is cleared next, so replacing the
                                    // adapter and the selection does not report a change for the
                                    // previous item.
                                    variantLayout.visibility = View.VISIBLE

                                    /* Update the spinner */
                                    /* Set the listener to null. */
                                    spinner.onItemSelectedListener = null

                                    /* Configuration's variants. */
                                    val variants: List<FurnitureVariant> = furniture.availableVariants().second
                                    // availableVariants returns a pair: first is the selected
                                    // variant or null, and second is the list shown in the
                                    // spinner.
                                    val selectedVariant: FurnitureVariant? = furniture.availableVariants().first

                                    /* Spinner adapter. */
                                    val arrayAdapter = ArrayAdapter(
                                        spinner.context,
                                        R.layout.util_spinner_tiny,
                                        variants,
                                    )
                                    // The closed spinner uses the small custom layout, and the
                                    // open list uses the platform dropdown row.
                                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    // The selection index is 0 when no variant is selected,
                                    // otherwise the selected variant's index in the list.
                                    // spinner.post runs VariantSpinnerRunnable, which receives the
                                    // new listener, on a later turn of the main loop, after this
                                    // bind has returned.
                                    spinner.adapter = arrayAdapter

                                    /* Set the selected position. */
                                    spinner.setSelection(
                                        if (selectedVariant == null) 0 else variants.indexOf(
                                            selectedVariant,
                                        ),
                                        false,
                                    )

                                    /* Post on the view to update the item's variant afterwards. */
                                    spinner.post(
                                        VariantSpinnerRunnable(spinner, variants, furniture, spinnerListener)
                                    )
                                } else {
                                    // Furniture without variants hides the whole variant block,
                                    // label included.
                                    variantLayout.visibility = View.GONE
                                }
                            }
                            6 -> {
                                // Accessory headers and parts share the accessoryDetails group.
                                // The header takes a HEADER holder from the pool and gets only its
                                // title set.
                                val header = item as ConfigurationViewAccessoryHeader
                                val gutter = detailsPool.obtain(DetailsViewPool.DetailsType.HEADER, viewHolder.accessoryDetails!!)
                                gutter.title.text = header.title(ConfigurationViewItem.Usage.CART)
                                viewHolder.accessoryDetails!!.addView(gutter.view)
                            }
                            7 -> {
                                // Accessory parts use ACCESSORY holders and are filled by bindPart
                                // before being added.
                                val gutter = detailsPool.obtain(DetailsViewPool.DetailsType.ACCESSORY, viewHolder.accessoryDetails!!)
                                bindPart(context, gutter, item as ConfigurationViewPart)
                                viewHolder.accessoryDetails!!.addView(gutter.view)
                            }
                            3 -> {
                                // Shade headers use the same HEADER pool type as accessory
                                // headers, so one header holder can move between the two groups.
                                val header = item as ConfigurationViewShadeHeader
                                val gutter = detailsPool.obtain(DetailsViewPool.DetailsType.HEADER, viewHolder.shadeDetails!!)
                                gutter.title.text = header.title(ConfigurationViewItem.Usage.CART)
                                viewHolder.shadeDetails!!.addView(gutter.view)
                            }
                            4 -> {
                                // Shade parts use SHADE holders from the pool and are filled the
                                // same way as accessory parts.
                                val gutter = detailsPool.obtain(DetailsViewPool.DetailsType.SHADE, viewHolder.shadeDetails!!)
                                bindPart(context, gutter, item as ConfigurationViewPart)
                                viewHolder.shadeDetails!!.addView(gutter.view)
                            }
                            else -> {}
                        }
                    }

                    /* Update the expand state. */
                    if (configurationContent.flag) {
                        // The INSTANT speed sets the expand state at once, so a recycled holder
                        // shows this item's state instead of the previous one.
                        viewHolder.expand(AnimationSpeed.INSTANT)
                    } else {
                        viewHolder.collapse(AnimationSpeed.INSTANT)
                    }
                }
                1 -> {
                    // Project rows show the name, last update date, total, configuration count and
                    // photo from ProjectContent.
                    val projectContent = this.content()!! as ProjectContent

                    /* Fill in the content. */
                    /* Project name. */
                    viewHolder.projectName!!.text = projectContent.project().name()

                    /* Last update date. */
                    viewHolder.date!!.text = DateFormats.format(
                        projectContent.project().lastUpdateDate,
                    )

                    /* Price text. */
                    val price: String? = projectContent.totalPrice
                    // firstLine is true only for a non-null, non-blank total. Example: a total of
                    // "" hides the price, drops the " - " separator and centers the count.
                    val firstLine = price != null && !price.isBlank()
                    if (firstLine) {
                        viewHolder.price!!.text = price
                        viewHolder.price!!.visibility = View.VISIBLE
                    } else {
                        viewHolder.price!!.visibility = View.GONE
                    }

                    /* Configurations count. */
                    val configCountBuilder = StringBuilder(10)
                    if (firstLine) {
                        // With a total shown, the count reads as " - " followed by the products_n
                        // string, on the same line as the price.
                        configCountBuilder.append(" - ")
                    }
                    configCountBuilder.append(
                        context.getString(
                            R.string.products_n,
                            projectContent.configurationCount,
                        ),
                    )
                    // START gravity places the count after the price; with no price it is
                    // centered.
                    viewHolder.productCount!!.gravity = if (firstLine) Gravity.START else Gravity.CENTER
                    viewHolder.productCount!!.text = configCountBuilder

                    /* Project photo. */
                    val photoUrl: String? = projectContent.project().mainPhoto()
                    // A project photo loads with the CENTER_CROP options; without a URL the
                    // placeholder drawable is set directly.
                    if (photoUrl != null) {
                        viewHolder.photo!!.set(
                            glide(context).load(photoUrl)
                                .apply(PHOTO_OPTIONS[PhotoStyle.CENTER_CROP]!!)
                        )
                    } else {
                        viewHolder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                    }
                }
                // Separator rows have no data to bind.
                2, 3 -> {}
                else -> throw IllegalArgumentException("Unsupported cart item type")
            }
        }

        /**
         * Bind a part to the view holder.
         *
         * @param context The context.
         * @param holder A part in the details.
         * @param part Part data.
         */
        fun bindPart(context: Context, holder: DetailsViewPool.DetailsHolder, part: ConfigurationViewPart) {
            /* Part name. */
            val nameBuilder = StringBuilder(part.name(ConfigurationViewItem.Usage.CART))
            // The formatted quantity is appended straight after the name, with no separator added
            // here.
            if (part.hasQuantity()) {
                nameBuilder.append(part.quantity(ConfigurationViewItem.Usage.CART))
            }
            // The title is the name, with any quantity, prefixed by the bullet.
            holder.title.text = withBullet(
                context,
                nameBuilder.toString(),
            )

            /* Reference. */
            val referenceBuilder = StringBuilder(200)
            // Reference, unit details and description are joined with HTML line breaks. Example: a
            // reference plus a description gives "ref<br/>desc", which fromHtml shows on two
            // lines.
            if (part.hasReference()) {
                referenceBuilder.append(part.reference(ConfigurationViewItem.Usage.CART))
            }

            /* Unit details. */
            if (part.hasUnitDetails()) {
                // A break is added only when text already precedes it, so the string never starts
                // with a break.
                if (referenceBuilder.isNotEmpty()) {
                    referenceBuilder.append("<br/>")
                }
                referenceBuilder.append(part.unitDetails(ConfigurationViewItem.Usage.CART))
            }

            /* Description. */
            if (part.hasDescription()) {
                if (referenceBuilder.isNotEmpty()) {
                    referenceBuilder.append("<br/>")
                }
                referenceBuilder.append(part.description(ConfigurationViewItem.Usage.CART))
            }

            /* Visibility. */
            if (referenceBuilder.isNotEmpty()) {
                holder.details.visibility = View.VISIBLE
                holder.details.text = HtmlCompat.fromHtml(referenceBuilder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                holder.details.visibility = View.GONE
            }
        }
    }

    /**
     * Click listener of the cart item buttons.
     * Used to provide the action update to the listeners.
     *
     * @param action Identifies the clicked button.
     * @param holder The view holder of the clicked item.
     */
    private inner class CartClickListener(private val action: Int, private val holder: CartViewHolder) : View.OnClickListener {
        /**
         * The action constant given when the listener was created decides which branch runs.
         */
        override fun onClick(view: View) {
            when (action) {
                // Giving focus to the parent makes the quantity field lose focus, which runs the
                // focus listener set in the holder constructor.
                QUANTITY_VALIDATE -> {
                    /* Move the focus away from the quantity field. */
                    (holder.quantity!!.parent as View).requestFocus()
                }
                // The position is read at click time, since the holder may have been rebound since
                // setup. A null item skips the dispatch.
                REMOVE, VISUALIZE -> {
                    /* Extract the position. */
                    val position = holder.flexibleAdapterPosition

                    /* Item. */
                    val item = getItem(position) as CartItem?
                    if (item != null) {
                        val configurationContent = item.content()!! as ConfigurationContent

                        /* Provide the callback to the listeners. */
                        for (listener in listeners) {
                            // Each registered listener gets exactly one callback, either remove or
                            // visualize, with the same content and position.
                            if (action == REMOVE) {
                                listener.onRemoveConfiguration(configurationContent, position)
                            } else {
                                listener.onVisualizeConfiguration(configurationContent, position)
                            }
                        }
                    }
                }
                // Project buttons follow the same path, but cast the content to ProjectContent.
                REMOVE_PROJECT, OPEN_PROJECT -> {
                    /* Extract the position. */
                    val position = holder.flexibleAdapterPosition

                    /* Item. */
                    val item = getItem(position) as CartItem?
                    if (item != null) {
                        val projectContent = item.content()!! as ProjectContent

                        /* Provide the callback to the listeners. */
                        for (listener in listeners) {
                            if (action == REMOVE_PROJECT) {
                                listener.onRemoveProject(projectContent, position)
                            } else {
                                listener.onOpenProject(projectContent, position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hold the references of the views.
     *
     * @constructor Assign the views with the passed content.
     *
     * @param itemView View.
     * @param itemType Cart item type.
     */
    inner class CartViewHolder : BaseViewHolder {
        /* Configuration item. */
        var mainLayout: View? = null
        /**
         * Decoration views whose visibility the bind sets from the configuration's project
         * position.
         */
        var bottomLine: View? = null
        var bottomLineBig: View? = null
        var partLeft: View? = null
        var partRight: View? = null

        /**
         * Entire photo.
         */
        var photo: TalrerelImageView? = null

        /**
         * The name.
         */
        var name: TextView? = null

        /**
         * The price.
         */
        var price: TextView? = null

        /**
         * The modification date.
         */
        var date: TextView? = null

        /**
         * Arbitrary description.
         */
        var description: TextView? = null
        /**
         * Configuration rows use these for remove and visualize; project rows use the same ids for
         * remove project and open project.
         */
        var removeButton: ImageView? = null
        var visualizeButton: ImageView? = null

        /**
         * The given name, on top of the description.
         */
        var mainReference: TextView? = null

        /**
         * Furniture's variant spinner layout.
         */
        var variantLayout: View? = null

        /**
         * Variant.
         */
        var spinner: Spinner? = null

        /**
         * Shade data.
         * Composite of:
         * - header;
         * - parts.
         */
        var shadeDetails: ViewGroup? = null

        /**
         * Accessory data.
         * Composite of:
         * - header;
         * - parts.
         */
        var accessoryDetails: ViewGroup? = null

        /**
         * The quantity.
         */
        var quantity: EditText? = null
        /**
         * Shown only while the quantity field has focus; clicking it moves the focus away.
         */
        var quantityValidate: TalrerelImageView? = null

        /* Project item. */
        var projectName: TextView? = null
        /**
         * Project rows fill this count view and projectName; the configuration-only fields above
         * stay null for them.
         */
        var productCount: TextView? = null

        /* CartViewHolder */
        constructor(itemView: View, itemType: CartContent.ItemType, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(itemView, adapter) {
            // Same ordinal mapping as getLayoutResInternal. Separators, ordinals 2 and 3, look up
            // no views and set no listeners.
            when (itemType.ordinal) {
                0 -> {
                    /* Configuration item. */
                    mainLayout = itemView.findViewById(R.id.item_cart_background)
                    bottomLine = itemView.findViewById(R.id.item_cart_bottom_line)
                    bottomLineBig = itemView.findViewById(R.id.item_cart_bottom_line_big)
                    partLeft = itemView.findViewById(R.id.item_cart_config_left_line)
                    partRight = itemView.findViewById(R.id.item_cart_config_right_line)
                    photo = itemView.findViewById(R.id.item_cart_photo)
                    name = itemView.findViewById(R.id.item_cart_name)
                    price = itemView.findViewById(R.id.item_cart_price)
                    quantity = itemView.findViewById(R.id.item_cart_quantity)
                    val quantityLabel = itemView.findViewById<TextView>(R.id.item_cart_quantity_label)
                    // The quantity label is optional in the layout. When present, its text is the
                    // quantity string passed through ScreenHelpers.asLabel.
                    if (quantityLabel != null) {
                        quantityLabel.text = ScreenHelpers.asLabel(
                            itemView.resources.getString(R.string.quantity),
                        )
                    }
                    quantityValidate = itemView.findViewById(R.id.item_cart_quantity_validator)
                    date = itemView.findViewById(R.id.item_cart_date)
                    description = itemView.findViewById(R.id.item_cart_description)
                    removeButton = itemView.findViewById(R.id.item_cart_button_remove)
                    visualizeButton = itemView.findViewById(R.id.item_cart_button_visualize)
                    mainReference = itemView.findViewById(R.id.item_cart_details_main_reference)
                    variantLayout = itemView.findViewById(R.id.item_cart_variant_layout)
                    spinner = itemView.findViewById(R.id.item_cart_furniture_variant_spinner)
                    val tv = itemView.findViewById<TextView>(R.id.item_cart_furniture_variant_label)
                    if (tv != null) {
                        tv.text = ScreenHelpers.asLabel(
                            itemView.resources.getString(R.string.version),
                        )
                    }
                    shadeDetails = itemView.findViewById(R.id.item_cart_details_shade_layout)
                    accessoryDetails =
                        itemView.findViewById(R.id.item_cart_details_accessory_layout)
                    // expandLayout is not declared in this class; it is assigned here for
                    // configuration rows only.
                    expandLayout = itemView.findViewById(R.id.item_cart_expand_layout)

                    /* Listeners. */
                    val quantityField = quantity!!
                    // The watcher is called by the ScreenHelpers focus handler below. onValidate
                    // writes the new quantity into the configuration view, and onFocusChange
                    // toggles the validate button.
                    val quantityWatcher = object : QuantityWatcher {
                        override fun onValidate(text: CharSequence) {
                            /* Update the item's quantity and notify the listeners. */
                            val position = this@CartViewHolder.flexibleAdapterPosition
                            val item = this@CartAdapter.getItem(position) as CartItem?
                            if (item != null) {
                                val configurationContent = item.content()!! as ConfigurationContent
                                // The parsed value is raised to at least 1. Example: "0" stores 1
                                // and "12" stores 12. Every listener is then told the quantity
                                // changed.
                                configurationContent.configurationView().quantity = Math.max(1, Integer.parseInt(text.toString()))
                                for (listener in listeners) {
                                    listener.onQuantityChanged(configurationContent, position)
                                }
                            }
                        }

                        override fun onFocusChange(hasFocus: Boolean) {
                            this@CartViewHolder.quantityValidate!!.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                        }
                    }
                    // The 1 to 99 range goes to the focus handler, and the input filter also caps
                    // typed values at 99.
                    val quantityRange = QuantityRange(1, 99, null)
                    quantityField.setOnFocusChangeListener { view, hasFocus ->
                        ScreenHelpers.onQuantityFocusChanged(quantityRange, quantityWatcher, view, hasFocus)
                    }
                    quantityField.filters = arrayOf<InputFilter>(NumberInputFilter(99, null))
                    // Editor actions from the soft keyboard are passed to ScreenHelpers with the
                    // field, action id and event.
                    quantityField.setOnEditorActionListener { view, actionId, event ->
                        ScreenHelpers.onQuantityEditorAction(view, actionId, event)
                    }
                    // Each button gets its own listener carrying the action constant and this
                    // holder.
                    quantityValidate!!.setOnClickListener(CartClickListener(QUANTITY_VALIDATE, this))
                    removeButton!!.setOnClickListener(CartClickListener(REMOVE, this))
                    visualizeButton!!.setOnClickListener(CartClickListener(VISUALIZE, this))
                }
                1 -> {
                    /* Project item. */
                    projectName = itemView.findViewById(R.id.item_cart_project_name)
                    photo = itemView.findViewById(R.id.item_cart_photo)
                    date = itemView.findViewById(R.id.item_cart_date)
                    price = itemView.findViewById(R.id.item_cart_project_total)
                    productCount = itemView.findViewById(R.id.item_cart_product_count)
                    removeButton = itemView.findViewById(R.id.item_cart_button_remove)
                    visualizeButton = itemView.findViewById(R.id.item_cart_button_visualize)

                    /* Listeners. */
                    removeButton!!.setOnClickListener(CartClickListener(REMOVE_PROJECT, this))
                    // The visualize button of a project row opens the project instead of
                    // visualizing a configuration.
                    visualizeButton!!.setOnClickListener(CartClickListener(OPEN_PROJECT, this))
                }
                2, 3 -> {}
                else -> throw IllegalArgumentException("Unsupported cart item type")
            }
        }

        constructor(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(itemView, adapter)
        /* /CartViewHolder */

        /* BaseViewHolder */
        override fun toggleExpanded(position: Int): Boolean {
            // Flips the item's flag and returns the new value. This is the expand state the bind
            // reads and updateItems carries over.
            val item = this@CartAdapter.getItem(position)!!
            val cartContent = (item as CartItem).content()!! as CartContent
            cartContent.flag = !cartContent.flag
            return cartContent.flag
        }
        /* /BaseViewHolder */
    }

    /**
     * Manages pool for views in the details.
     *
     * @property context The context for which the views were made.
     * @property viewsByType The pooled views by type.
     */
    class DetailsViewPool {
        /**
         * Context, used to create the views.
         * NULL until attached to the recycler view.
         */
        var context: Context? = null

        /**
         * Pooled views by type.
         */
        val viewsByType: MutableMap<DetailsType, MutableList<DetailsHolder>> = LinkedHashMap()

        /**
         * Create a view holder.
         *
         * @param type Details' type.
         * @param parent Group used as layout parent.
         * @return New holder of type [type] with its inflated view.
         */
        fun createHolder(type: DetailsType, parent: ViewGroup): DetailsHolder {
            // The inflater uses the pool context, which is only set while the adapter is attached
            // to a RecyclerView.
            val inflater = LayoutInflater.from(context)
            return when (type) {
                DetailsType.HEADER -> DetailsHolder(
                    type,
                    inflater.inflate(R.layout.item_cart_details_header, parent, false),
                )
                DetailsType.SHADE -> DetailsHolder(
                    type,
                    inflater.inflate(R.layout.item_cart_details_shade, parent, false),
                )
                // HEADER and SHADE layouts take the parent only for layout parameters and do not
                // attach to it. The ACCESSORY layout is inflated with no parent.
                DetailsType.ACCESSORY -> DetailsHolder(
                    type,
                    inflater.inflate(R.layout.item_cart_details_accessory, null),
                )
            }
        }

        /**
         * Obtain a holder of type [type] from the pool, or create one.
         * The view might not yet have a parent.
         *
         * @param type Type.
         * @param parent Parent to which attach.
         */
        fun obtain(type: DetailsType, parent: ViewGroup): DetailsHolder {
            // The first pooled holder of the type is reused. A new one is inflated only when the
            // list is missing or empty.
            val gutter = viewsByType[type]
            return if (gutter == null || gutter.isEmpty()) {
                /* Create it. */
                createHolder(type, parent)
            } else {
                /* Remove from the gutter. */
                gutter.removeAt(0)
            }
        }

        /**
         * Recycle a view.
         */
        fun recycle(view: View) {
            /* Verify the view's validity. */
            if (view.tag == null) {
                // Views without a tag are skipped. Every DetailsHolder sets the tag on its own
                // view.
                return
            }

            try {
                // A tag of another class throws ClassCastException, which is caught, so such views
                // are never pooled. getOrPut creates a list sized for three when the type has
                // none.
                val viewHolder = view.tag as DetailsHolder

                /* Make sure the structure is prepared. */
                viewsByType.getOrPut(
                    viewHolder.type,
                ) { ArrayList(3) }.add(viewHolder)
            } catch (e: ClassCastException) {
                /* Not a details view: ignore it. */
            }
        }

        /**
         * Details view pool type.
         */
        enum class DetailsType {
            /**
             * One pool list per constant; createHolder maps each constant to its own layout.
             */
            HEADER,
            SHADE,
            ACCESSORY,
        }

        /**
         * View holder for managing the details of the shade and accessory parts.
         *
         * @property type The type of holder.
         * @property view The view.
         */
        class DetailsHolder(val type: DetailsType, val view: View) {
            /**
             * The title.
             */
            val title: TextView

            /**
             * The details.
             */
            val details: TextView

            /**
             * The title and details views are looked up once per inflated view, then reused
             * through the pool.
             */
            init {
                /* Views. */
                title = view.findViewById(R.id.item_cart_details_title)
                details = view.findViewById(R.id.item_cart_details_details)

                // The tag links the view back to its holder. recycle depends on it to find the
                // holder and its type.
                view.tag = this
            }
        }
    }

    /**
     * Holds the photo loading action of a configuration item.
     *
     * @property onLoaded Loads the photo into the given view.
     */
    class PhotoTarget {
        /**
         * Null means no photo URL, and binding then uses the placeholder drawable.
         */
        var onLoaded: ((TalrerelImageView) -> Unit)? = null
    }

    /*
    Constants
     */
    companion object {
        /**
         * Default options for the loading of the photos.
         */
        @JvmField
        val PHOTO_OPTIONS: MutableMap<PhotoStyle, com.bumptech.glide.request.RequestOptions> = LinkedHashMap()

        /**
         * Values identifying the buttons.
         */
        private const val QUANTITY_VALIDATE = 0
        /**
         * Button action constants passed to CartClickListener. Each value selects one branch of
         * onClick.
         */
        private const val REMOVE = 1
        private const val VISUALIZE = 2
        private const val REMOVE_PROJECT = 3
        private const val OPEN_PROJECT = 4

        /*
        Load the style options at once.
         */
        init {
            // Filled once when the companion is first used, with one entry for every PhotoStyle,
            // so each lookup in the bind finds options.
            for (photoStyle in PhotoStyle.values()) {
                // Each style starts from ScreenHelpers' Glide options, then adds the shared disk
                // cache strategy, the no-photo placeholder while loading and the error drawable
                // when loading fails.
                val options = ScreenHelpers.glideOptions(photoStyle).diskCacheStrategy(ViewUtils.CACHE_STRATEGY)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
                PHOTO_OPTIONS[photoStyle] = options
            }
        }
    }
}
