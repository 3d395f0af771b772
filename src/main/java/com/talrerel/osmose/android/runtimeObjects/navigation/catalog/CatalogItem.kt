/*
 * Describes one screen of catalog navigation: its display mode, the catalog, company, category and
 * other data it shows, and a section derived from these. The companion builds items from a
 * selected category, a category id or the app root, looking up catalogs, companies and categories
 * through the shared data and cache singletons. Those singletons must be ready before any item is
 * constructed, because the constructor computes the section. Resource flags are read once and kept
 * in companion fields for the life of the process. Items pass between screens as Parcelables, with
 * ConfigurationPair written into the same parcel.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.ui.lists.items.LoaderItem
import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.cache.CompanyCache
import app.cache.manager.CacheManager
import core.datalayer.DataCache
import core.datalayer.DataCache.DataLayerType
import core.datalayer.cached.CategoryStore as CategoryData
import core.datalayer.cached.VersionData
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import app.common.util.ObjectUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single as c0
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Only displayMode is required. The other values are optional and depend on the mode, so a
 * CATALOGS root item carries nothing else.
 */
class CatalogItem(
    val displayMode: DisplayMode,
    val catalog: Catalog? = null,
    val company: Company? = null,
    val category: Category? = null,
    val collection: FCollection? = null,
    var configurationPair: ConfigurationPair? = null,
    val label: String? = null,
    val parametricConfiguration: ParametricConfiguration? = null,
    val action: ItemAction? = null
) : LoaderItem, Parcelable {

    enum class Section {
        CATALOGS,
        CATEGORIES,
        CONFIGURATION,
        FURNITURES,
        MAIN_CATEGORIES,
        OTHER
    }

    /**
     * The flag is true only for the four parametric modes, which all map to Section.OTHER.
     */
    enum class DisplayMode(val isParametricDisplay: Boolean = false) {
        ALL_CHILDREN,
        BOOKMARKS,
        CATALOGS,
        CATALOGS_FOR_SEARCH,
        COLLECTION,
        COLLECTION_FOR_REPLACEMENT,
        CONTACT_FORM,
        DIRECT_CHILDREN,
        DATASHEET,
        PARAMETRIC_DIMENSIONS(true),
        PARAMETRIC_DIMENSIONS_OPTISSIME(true),
        PARAMETRIC_ITEM_COUNT(true),
        PARAMETRIC_ITEM_COUNT_OPTISSIME(true),
        SEARCH_RESULTS,
        SPRINGBOARD,
        WITH_CATEGORIES_AND_PROJECT
    }

    enum class ItemAction {
        ADD_TO_CART,
        DISPLAY_CATEGORY,
        VISUALIZE,
        REPLACE_ITEM_IN_PROJECT
    }

    /**
     * Computed once at construction and never updated. Changing category later has no effect on
     * it, and the main-catalog check it depends on also runs at that moment.
     */
    val section: Section = sectionFor(displayMode, category)

    val configuration: Configuration?
        get() = if (configurationPair == null) {
            null
        } else {
            configurationPair!!.configuration
        }

    var position: Int? = null

    /** The first row its list showed, kept while the screen is away. */
    var scrollPosition: Int? = null

    override fun showsCatalogs(): Boolean = section == Section.CATALOGS

    /**
     * Compares only category, display mode, catalog, company and configuration pair. Two items
     * that differ only in label, collection, action or parametric configuration count as equal.
     */
    override fun equals(other: Any?): Boolean = if (other is CatalogItem) {
        ObjectUtils.equal(category, other.category) && ObjectUtils.equal(displayMode, other.displayMode) && ObjectUtils.equal(catalog, other.catalog) && ObjectUtils.equal(company, other.company) && ObjectUtils.equal(configurationPair, other.configurationPair)
    } else false

    /**
     * Hashes the same five fields that equals compares, in a fixed order, so equal items give
     * equal hashes.
     */
    override fun hashCode(): Int {
        var hash = 0
        hash = ObjectUtils.hash(hash, category)
        hash = ObjectUtils.hash(hash, configurationPair)
        hash = ObjectUtils.hash(hash, displayMode)
        hash = ObjectUtils.hash(hash, catalog)
        hash = ObjectUtils.hash(hash, company)
        return hash
    }

    // region Parcelable

    override fun describeContents(): Int = 0

    class CatalogItemCreator : Parcelable.Creator<CatalogItem> {
        override fun createFromParcel(parcel: Parcel): CatalogItem {
            // Reads values in exactly the order writeToParcel writes them. Each nullable nested
            // object or enum is preceded by an int flag, where 0 means null.
            return CatalogItem(
                DisplayMode.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Catalog?,
                parcel.readSerializable() as Company?,
                parcel.readSerializable() as Category?,
                parcel.readSerializable() as FCollection?,
                if (parcel.readInt() != 0) ConfigurationPair.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readSerializable() as ParametricConfiguration?,
                if (parcel.readInt() != 0) ItemAction.valueOf(parcel.readString()!!) else null
            )
        }

        override fun newArray(size: Int): Array<CatalogItem?> = arrayOfNulls(size)
    }

    /**
     * Any change to the field order here must be mirrored in CatalogItemCreator, or later values
     * will be read from the wrong positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayMode.name)
        parcel.writeSerializable(catalog)
        parcel.writeSerializable(company)
        parcel.writeSerializable(category)
        parcel.writeSerializable(collection)
        // Writes the pair inline after the 1 flag rather than as a separate Parcelable, so only
        // its furnitureId is stored.
        if (configurationPair != null) {
            parcel.writeInt(1)
            configurationPair!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(label)
        parcel.writeSerializable(parametricConfiguration)
        // The enum is stored by name, so renaming an ItemAction constant breaks parcels that
        // already exist.
        if (action != null) {
            parcel.writeInt(1)
            parcel.writeString(action.name)
        } else {
            parcel.writeInt(0)
        }
    }

    // endregion

    companion object {
        /**
         * A separate flag is needed because a null cachedCategoryId can mean that the resource was
         * already read and held no number.
         */
        var isCategoryIdCached = false
        var cachedCategoryId: Long? = null

        /**
         * Null means the boolean resource has not been read yet. Once set, the value is never
         * refreshed.
         */
        var cachedUseSpringboardForTopLevel: Boolean? = null
        var cachedUseSpringboardForHomeShortcuts: Boolean? = null

        @JvmField
        val CREATOR: Parcelable.Creator<CatalogItem> = CatalogItemCreator()

        /**
         * Picks the list section for a mode. For example, SPRINGBOARD with no category gives
         * MAIN_CATEGORIES when a main catalog exists and CATEGORIES otherwise.
         */
        private fun sectionFor(displayMode: DisplayMode, category: Category?): Section {
            // Throws if the data cache singleton is unset, and this runs for every constructed
            // item whatever its mode.
            val isVersionCached = (DataCache.instance!!.getData(DataLayerType.VERSION) as VersionData).hasMainCatalog()
            return when (displayMode) {
                DisplayMode.SPRINGBOARD, DisplayMode.WITH_CATEGORIES_AND_PROJECT -> when {
                    category == null -> if (isVersionCached) Section.MAIN_CATEGORIES else Section.CATEGORIES
                    else -> Section.CATEGORIES
                }
                DisplayMode.DIRECT_CHILDREN -> when {
                    (category?.id() ?: -1L) == -1L -> if (isVersionCached) Section.MAIN_CATEGORIES else Section.CATEGORIES
                    // A category with no child items lists subcategories; one with child items
                    // lists furnitures.
                    !category!!.hasChildItems() -> Section.CATEGORIES
                    else -> Section.FURNITURES
                }
                DisplayMode.ALL_CHILDREN,
                DisplayMode.BOOKMARKS,
                DisplayMode.SEARCH_RESULTS -> Section.FURNITURES
                DisplayMode.CATALOGS,
                DisplayMode.CATALOGS_FOR_SEARCH -> Section.CATALOGS
                DisplayMode.DATASHEET -> Section.CONFIGURATION
                DisplayMode.COLLECTION,
                DisplayMode.COLLECTION_FOR_REPLACEMENT -> Section.FURNITURES
                DisplayMode.CONTACT_FORM,
                DisplayMode.PARAMETRIC_DIMENSIONS,
                DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
                DisplayMode.PARAMETRIC_ITEM_COUNT,
                DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> Section.OTHER
            }
        }

        /**
         * Build a [CatalogItem] to be displayed when the user selects the provided [Category].
         *
         * @param previousItem The [CatalogItem] the user just queried. Can be `null`.
         * @param category     The [Category] the user just selected.
         *
         * @return [CatalogItem] to be displayed.
         */
        fun createItem(context: Context, previousItem: CatalogItem?, category: Category, entryMode: EntryMode): CatalogItem {
            // Catalog and Company
            var retrievedCatalog = previousItem?.catalog
            var retrievedCompany = previousItem?.company
            // The previous item's catalog and company are reused only when both are present.
            // Otherwise both are looked up again from the category.
            if (retrievedCatalog == null || retrievedCompany == null) {
                retrievedCatalog = category.catalog() ?: throw IllegalArgumentException(
                    "Cannot find catalog for the given category")
                retrievedCompany = companyCache().getCompany(retrievedCatalog)
            }

            // Reached when the category's catalog has no company in the cache.
            if (retrievedCompany == null) {
                throw IllegalArgumentException("Cannot find company for the given category")
            }

            var nextItem: CatalogItem? = null
            // Parametric categories return early. An entry point other than the two dimension
            // kinds throws, including the item-count kinds that have display modes of their own.
            if (category.parametricEntryPoint().needsParametricData()) {
                val displayMode = when (category.parametricEntryPoint()) {
                    ParametricEntryPoint.DIMENSIONS -> DisplayMode.PARAMETRIC_DIMENSIONS
                    ParametricEntryPoint.DIMENSIONS_OPTISSIME -> DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
                    else -> null
                }
                // Uses category.catalog() directly rather than the retrieved catalog, and needs it
                // to be non-null for its parametric configuration.
                nextItem = displayMode?.let {
                    CatalogItem(
                        it,
                        category.catalog(),
                        retrievedCompany,
                        category,
                        parametricConfiguration = category.catalog()!!.parametricConfiguration(),
                        action = ItemAction.DISPLAY_CATEGORY
                    )
                } ?: run {
                    throw IllegalArgumentException(
                        "Cannot choose parametric display mode for ${category.parametricEntryPoint()}"
                    )
                }
            } else {
                // Does this [Category] contain a form ?
                val startFormCategoryId = if (isCategoryIdCached) {
                    cachedCategoryId
                } else {
                    // A resource value that is not a number becomes null, and that null is cached
                    // so no category ever matches.
                    val value = ScreenHelpers.getString(context, R.string.category_id_for_form_start).toLongOrNull()
                    cachedCategoryId = value
                    isCategoryIdCached = true
                    value
                }
                if (startFormCategoryId != null && startFormCategoryId == category.id()) {
                    nextItem = CatalogItem(DisplayMode.CONTACT_FORM, category.catalog(), retrievedCompany, category)
                }
            }

            // A parametric or contact-form item takes precedence over every entry mode.
            if (nextItem != null) return nextItem

            val displayMode = when (entryMode) {
                EntryMode.CLASSIC -> DisplayMode.DIRECT_CHILDREN
                EntryMode.HOME_MENU -> DisplayMode.DIRECT_CHILDREN
                // Only home shortcuts can open a springboard; every other entry mode lists direct
                // children.
                EntryMode.HOME_SHORTCUT -> {
                    val useSpringboard = cachedUseSpringboardForHomeShortcuts
                        ?: context.resources.getBoolean(R.bool.use_springboard_for_home_shortcuts).also { cachedUseSpringboardForHomeShortcuts = it }
                    when {
                        useSpringboard -> DisplayMode.SPRINGBOARD
                        else -> DisplayMode.DIRECT_CHILDREN
                    }
                }
                EntryMode.EXTERNAL -> DisplayMode.DIRECT_CHILDREN
            }
            return CatalogItem(displayMode, retrievedCatalog, retrievedCompany, category)
        }

        /**
         * Item creation runs on the IO scheduler and the result is delivered on the main thread.
         * Any exception from createItem arrives as an error on the returned Single.
         */
        fun observeItem(context: Context, single: c0<Category>, entryMode: EntryMode): c0<CatalogItem> = single.map {
            createItem(context, null, it, entryMode)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        /**
         * A category missing from the cache makes the !! throw inside map, so the Single fails
         * instead of the caller.
         */
        fun itemForCategoryId(context: Context, categoryId: Long, entryMode: EntryMode): c0<CatalogItem> = observeItem(
            context,
            c0.just(categoryId)
                .map { (DataCache.instance!!.getData(DataLayerType.CATEGORIES) as CategoryData).getCategory(categoryId)!! },
            entryMode
        )

        fun useSpringboardForTopLevel(context: Context): Boolean = cachedUseSpringboardForTopLevel
            ?: context.resources.getBoolean(R.bool.use_springboard_for_top_level).also {
                cachedUseSpringboardForTopLevel = it
            }

        fun createRootItem(context: Context): CatalogItem {
            var useSpringboard = useSpringboardForTopLevel(context)
            val isVersionCached = (DataCache.instance!!.getData(DataLayerType.VERSION) as VersionData).hasMainCatalog()
            var retrievedCategory: Category? = null
            var retrievedCatalog: Catalog? = null
            var retrievedCompany: Company? = null
            // Without a main catalog in the version data, a springboard root needs a main catalog
            // found by search. If none is found, the springboard is dropped.
            if (useSpringboard && !isVersionCached) {
                retrievedCatalog = DataCache.instance!!.getCatalogs().findMainCatalog(true)
                useSpringboard = retrievedCatalog != null
                retrievedCatalog?.let {
                    retrievedCompany = companyCache().getCompany(it)
                }
            }

            // When the version data has no main catalog, retrievedCatalog is non-null here because
            // useSpringboard was reset to match it.
            if (useSpringboard) {
                if (!isVersionCached) {
                    retrievedCatalog!!.let {
                        if (it.hasPrimaryBinding()) {
                            retrievedCategory = (DataCache.instance!!.getData(DataLayerType.CATEGORIES) as CategoryData).getCategory(
                                it.primaryBinding()
                            )!!
                        }
                    }
                }
                // Reached only when the version data has a main catalog. No category was set in
                // that case, so the catalog falls back to findMainCatalog(false).
                if (retrievedCatalog == null) {
                    retrievedCatalog = retrievedCategory?.catalog()
                        ?: DataCache.instance!!.getCatalogs().findMainCatalog(false)
                    companyCache().getCompany(retrievedCatalog!!).let {
                        retrievedCompany = it
                    }
                }
                return CatalogItem(DisplayMode.SPRINGBOARD, retrievedCatalog, retrievedCompany, retrievedCategory)
            } else {
                // With a main catalog, the root lists that catalog's direct children. Without one,
                // the root is a plain catalog list.
                return if (isVersionCached) {
                    DataCache.instance!!.getCatalogs().findMainCatalog(true)!!.let {
                        companyCache().getCompany(it).let { company ->
                            CatalogItem(DisplayMode.DIRECT_CHILDREN, it, company)
                        }
                    }
                } else {
                    CatalogItem(DisplayMode.CATALOGS)
                }
            }
        }

        /**
         * Throws if the cache holder singleton is unset, and every company lookup in this class
         * goes through it.
         */
        private fun companyCache(): CompanyCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COMPANIES) as CompanyCache
    }

    enum class EntryMode {
        CLASSIC,
        HOME_MENU,
        HOME_SHORTCUT,
        EXTERNAL
    }

    /**
     * Only furnitureId survives parceling. configuration is null after the pair is restored from a
     * parcel.
     */
    class ConfigurationPair(var furnitureId: Long) : Parcelable {
        var configuration: Configuration? = null

        override fun describeContents(): Int = 0

        class ConfigurationPairCreator : Parcelable.Creator<ConfigurationPair> {
            override fun createFromParcel(parcel: Parcel): ConfigurationPair = ConfigurationPair(parcel.readLong())

            override fun newArray(size: Int): Array<ConfigurationPair?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(furnitureId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConfigurationPair> = ConfigurationPairCreator()
        }
    }
}
