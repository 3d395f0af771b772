/*
 * Shows categories and their section headers in a recycler list, with the look of each row picked
 * by the CellStyle and HeaderStyle enums. Each item lazily gets a CategoryState from resolveState,
 * which builds an image binder once (a remote or asset photo loader, or a placeholder setter) and
 * caches it on the item for later binds. Registered CategoryObserver listeners hear about leaf
 * categories being bound and category rows being clicked. Per-catalog photo styles are cached in a
 * companion map shared by every adapter and cleared whenever a new adapter is built, while Glide
 * options are prepared once per PhotoStyle when the class loads.
 */
package com.talrerel.osmose.android.adapters

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.CategoryImageLoader
import app.cart.adapter.CategoryPlaceholderSetter
import com.talrerel.osmose.android.interfaces.listeners.CategoryObserver
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentHeaderItem
import ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem
import core.datalayer.DataCache
import app.core.model.PhotoStyle
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Category
import java.lang.ref.WeakReference

class CategoryAdapter(
    context: Fragment,
    val defaultCellStyle: CellStyle,
    val headerStyle: HeaderStyle,
    val mPhotoStyle: PhotoStyle,
    val randomAssets: List<String>
) : BaseItemAdapter<ListItem<Category, *>>() {
    /**
     * Looks up its views once, at construction; any of them may be null when the inflated layout
     * lacks that id.
     */
    @SuppressWarnings("WeakerAccess")
    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(
        itemView,
        adapter
    ) {
        /**
         * CategoryItem binding force-unwraps this, so every cell layout it inflates must contain
         * item_category_name; header binding tolerates its absence.
         */
        val titleView: TextView? = itemView.findViewById(R.id.item_category_name)
        @JvmField
        val subtitleView: TextView? = itemView.findViewById(R.id.item_category_subtitle)
        /**
         * Force-unwrapped whenever the cell or header style has a photo, so photo layouts must
         * provide item_category_background.
         */
        val imageView: TalrerelImageView? = itemView.findViewById(R.id.item_category_background)
        /**
         * Falls back to the whole item view, so the background step in binding always has a
         * target.
         */
        var textContainer: View? = itemView.findViewById(R.id.item_category_text_container) ?: itemView
    }

    /**
     * Bundles per-style row settings: row height, title minLines, whether the text container gets
     * the backgroundColor or has its background cleared, whether a photo binder is built, and
     * whether a subtitle may show.
     */
    enum class CellStyle(
        @get:DimenRes @param:DimenRes internal val heightDimen: Int,
        internal val minLines: Int,
        internal val hasBackground: Boolean,
        @get:ColorRes @param:ColorRes internal val backgroundColor: Int,
        internal val hasPhoto: Boolean,
        internal val hasSubtitle: Boolean
    ) {
        BASIC(
            R.dimen.category_recyclers_item_height,
            -1,
            true,
            R.color.item_background,
            true,
            true
        ),
        SMALL(
            R.dimen.category_recyclers_small_item_height,
            -1,
            true,
            R.color.item_background,
            true,
            true
        ),
        /**
         * With hasPhoto false, resolveState builds no binder and binding never touches the image
         * view.
         */
        NO_PHOTO(
            R.dimen.category_recyclers_no_photo_item_height,
            -1,
            true,
            R.color.item_background,
            false,
            true
        ),
        /**
         * Example: TINY_PHOTO gives a two-line minimum title, no background, a photo, and a
         * subtitle that is always hidden.
         */
        TINY_PHOTO(
            R.dimen.category_recyclers_tiny_item_height,
            2,
            false,
            R.color.item_background,
            true,
            false
        ),
        TINY_SIDE_PHOTO(
            R.dimen.category_recyclers_side_photo_item_height,
            2,
            true,
            R.color.grey_200,
            true,
            false
        );

    }

    /**
     * hasPhoto picks the header layout and decides whether resolveState builds an image binder for
     * the header.
     */
    enum class HeaderStyle(internal val hasPhoto: Boolean) {
        SIMPLE(false), WITH_PHOTO(true);
    }

    /**
     * Iterated directly on bind but copied to a list before the selection callbacks, so a listener
     * may unregister while handling a selection.
     */
    val listeners: HashSet<CategoryObserver> = HashSet()

    /**
     * Reports only categories with no children, once per bind; headers and parent categories are
     * not reported.
     */
    override fun notifyItemBound(
        boundItem: ListItem<Category, *>,
        boundPosition: Int
    ): Boolean {
        val category: Category = boundItem.content()
        if (category.categoryChildren().isEmpty()) {
            for (listener in listeners) {
                listener.onCategoryBound(category, boundPosition)
            }
        }
        return false
    }

    /** A click on a category cell chooses it. */
    override fun onItemSelected(item: ListItem<Category, *>, position: Int): Boolean {
        // Header rows are not CategoryItem instances, so clicking them notifies nobody.
        if (item is CategoryItem) listeners.toList().forEach { it.onCategorySelected(item.category(), position) }
        return false
    }

    /**
     * catalogPhotoStyles lives in the companion and is shared by all adapters; clearing it here
     * makes each new adapter look catalog styles up again from DataCache.
     */
    init {
        fragmentReference = WeakReference(context)
        catalogPhotoStyles.clear()
    }

    // region State Management
    /*
    To avoid recreating images each time a new view holder is bound, an image binder is held within
    the items, so that it can be reused if that item is bound again.
     */
    interface StatefulCategory {
        fun category(): Category
        fun state(): CategoryState?
        fun setState(state: CategoryState)
    }

    /**
     * binder stays null when the state was resolved without a required photo.
     */
    class CategoryState {
        var binder: ((TalrerelImageView) -> Unit)? = null
    }

    /**
     * Read again on every layout lookup, holder creation and bind, so changing it affects layout
     * and height for new holders.
     */
    var cellStyle: CellStyle? = defaultCellStyle

    /**
     * One constructor makes a footer or spacer row of a given height; the other wraps a category
     * under an optional header.
     */
    inner class CategoryItem : ContentListItem<Category, CategoryViewHolder, HeaderItem>,
        StatefulCategory {
        private var state: CategoryState? = null

        constructor(isFooter: Boolean, height: Int) : super(isFooter, height)
        constructor(category: Category, headerItem: HeaderItem?) : super(ListItem.ItemKind.OTHER, category, headerItem, 0)

        override fun category(): Category {
            return content() as Category
        }

        override fun state(): CategoryState? {
            return state
        }

        override fun setState(state: CategoryState) {
            this.state = state
        }

        /**
         * BASIC, SMALL and TINY_PHOTO share one layout and differ only in the height set at holder
         * creation and the text, background and subtitle settings applied at bind.
         */
        override fun getLayoutResInternal(): Int {
            return when (cellStyle) {
                CellStyle.BASIC, CellStyle.SMALL -> R.layout.item_category
                CellStyle.NO_PHOTO -> R.layout.item_category_no_photo
                CellStyle.TINY_PHOTO -> R.layout.item_category
                CellStyle.TINY_SIDE_PHOTO -> R.layout.item_category_side_photo
                else -> throw IllegalArgumentException("Unsupported cell style : ${cellStyle!!}")
            }
        }

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): CategoryViewHolder {
            // layoutParams must already exist on the inflated view; the style's dimension
            // overrides its height, truncated to whole pixels.
            val params = itemView.layoutParams
            val resources = itemView.resources
            params.height = resources.getDimensionPixelOffset(cellStyle!!.heightDimen)
            return CategoryViewHolder(
                itemView,
                adapter
            )
        }

        /**
         * Empty holders keep the inflated height; no style dimension is applied.
         */
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): CategoryViewHolder {
            return CategoryViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: CategoryViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // The style is read once so the settings below come from a single snapshot.
            val style = cellStyle
            // isHeader is false, so placeholders and loaders follow the style's hasBackground
            // flag.
            val resolvedState =
                resolveState(this@CategoryAdapter, this, position, false, style!!.hasPhoto)
            holder.titleView!!.text = content().name
            holder.titleView.minLines = style.minLines
            val subtitleView = holder.subtitleView
            // Subtitle shows only when it is non-empty and the style allows it; otherwise it is
            // hidden, which also clears a recycled holder.
            if (subtitleView != null) {
                val subtitle = content().subtitle
                if (subtitle != null && subtitle.length != 0 && cellStyle!!.hasSubtitle) {
                    subtitleView.visibility = View.VISIBLE
                    subtitleView.text = subtitle
                } else {
                    subtitleView.visibility = View.GONE
                }
            }
            // Both branches are needed because holders are recycled and may still carry a previous
            // style's background.
            if (style.hasBackground) {
                holder.textContainer!!.setBackgroundResource(style.backgroundColor)
            } else {
                holder.textContainer!!.background = null
            }
            // The binder is only invoked when the style has a photo; a state first resolved under
            // a photo-less style is rebuilt with a binder once the style gains a photo.
            if (style.hasPhoto) {
                // Now bind the image.
                resolvedState.binder!!(holder.imageView!!)
            }
        }
    }

    /**
     * Uses the same holder class as cells, so ids missing from the header layout simply leave
     * those fields null.
     */
    inner class HeaderItem(category: Category) : ContentHeaderItem(category), StatefulCategory {
        private var state: CategoryState? = null
        override fun getLayoutRes(): Int {
            return when (headerStyle) {
                HeaderStyle.SIMPLE -> R.layout.item_category_header
                HeaderStyle.WITH_PHOTO -> R.layout.item_category_header_withphoto
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder {
            return CategoryViewHolder(
                view,
                adapter
            )
        }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>, holder: FlexibleViewHolder, position: Int,
            payloads: MutableList<Any>
        ) {
            // Safe only because createViewHolder above always returns a CategoryViewHolder.
            val categoryHolder = holder as CategoryViewHolder
            // isHeader true makes resolveState build binders without background, whatever the cell
            // style.
            val resolvedState =
                resolveState(this@CategoryAdapter, this, position, true, headerStyle.hasPhoto)
            // First bind the text.
            val textView = categoryHolder.titleView
            textView?.text = category().name
            if (headerStyle.hasPhoto) {
                // Now bind the image.
                resolvedState.binder!!(categoryHolder.imageView!!)
            }
        }

        override fun category(): Category {
            return content() as Category
        }

        override fun state(): CategoryState? {
            return state
        }

        override fun setState(state: CategoryState) {
            this.state = state
        }
    }

    companion object {
        /**
         * Filled once at class load for every PhotoStyle, each layering the default options, a
         * no-photo placeholder and an error drawable.
         */
        val glideOptions: HashMap<PhotoStyle, RequestOptions> = HashMap()

        init {
            for (style in PhotoStyle.values()) {
                glideOptions[style] = ScreenHelpers.glideOptions(style)
                    .apply(ViewUtils.DEFAULT_GLIDE_OPTION)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        // Caches the photo style of each catalog, so that it isn't looked up again on every bind.
        @SuppressLint("UseSparseArrays")
        private val catalogPhotoStyles: HashMap<Long, PhotoStyle> = HashMap()
        /**
         * Chooses the image source in this order: the category's own photo when it has a non-empty
         * url, a bundled random asset when the category has no photo at all, otherwise a plain
         * placeholder.
         */
        private fun resolveState(
            adapter: CategoryAdapter,
            item: StatefulCategory,
            position: Int,
            isHeader: Boolean,
            photoRequired: Boolean
        ): CategoryState {
            // The state is built once per item and cached on it, so a rebind reuses the same
            // binder; changing cellStyle, photo style or random assets afterwards does not affect
            // items that were already bound once, unless a photo is now required and no binder
            // was built.
            var resolvedState = item.state()
            // Rebuilds when the item has no state yet, or when a photo is now required but the
            // state was built without a binder.
            if (resolvedState == null || (photoRequired && resolvedState.binder == null)) {
                val style = adapter.cellStyle
                // For headers the short-circuit skips dereferencing cellStyle, so headers still
                // resolve when cellStyle is null.
                val hasBackground = !isHeader && style!!.hasBackground
                val category = item.category()
                resolvedState = CategoryState()
                if (photoRequired) {
                    // First, determine if this category has a photo.
                    var url: String? = null
                    val photo = category.photo()
                    // A photo with an empty url leaves url null and falls through to the
                    // placeholder; random assets are never used in that case.
                    if (photo != null) {
                        if (photo.url().orEmpty().length != 0) {
                            // Fetch the category photo.
                            url = photo.asDocument().asUrl()
                        }
                    } else if (adapter.randomAssets.isNotEmpty()) {
                        // Otherwise, simply show a placeholder image from the bundle.
                        url = "file:///android_asset/randomcategories/" + adapter.randomAssets[position % adapter.randomAssets.size]
                    }
                    if (url == null) {
                        // Just use a simple placeholder.
                        resolvedState.binder =
                            CategoryPlaceholderSetter(adapter, hasBackground)
                    } else {
                        // The adapter's photo style is used, unless it defers to the parent catalog's category photo style.
                        var resolvedPhotoStyle: PhotoStyle? = adapter.mPhotoStyle

                        // The first lookup per catalog goes to DataCache, which must know that
                        // catalog and give it a non-null photo style; later categories of the same
                        // catalog reuse the cached value.
                        if (resolvedPhotoStyle === PhotoStyle.PARENT_POLICY) {
                            if (catalogPhotoStyles.containsKey(category.catalogId())) {
                                resolvedPhotoStyle = catalogPhotoStyles[category.catalogId()]
                            } else {
                                resolvedPhotoStyle =
                                    DataCache.instance.getCatalogs().byId(category.catalogId())!!
                                        .categoryPhotoStyle()
                                catalogPhotoStyles[category.catalogId()] = resolvedPhotoStyle!!
                            }
                        }
                        resolvedState.binder = CategoryImageLoader(
                            adapter, url,
                            resolvedPhotoStyle, hasBackground
                        )
                    }
                } else {
                    // Binding only invokes the binder when a photo is required, so leaving it null
                    // is consistent.
                    resolvedState.binder = null
                }
                // Stored on the item so later binds of the same item skip this work.
                item.setState(resolvedState)
            }
            return resolvedState
        }
    }
}
