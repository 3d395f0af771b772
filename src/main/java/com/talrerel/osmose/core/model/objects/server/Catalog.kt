/*
 * Wraps a catalog row and reads its settings on demand: currency, dimension names, photo styles
 * per list, primary category, sizing bounds, search naming and shade sorting. Missing values fall
 * back to defaults, and stored style names must be PhotoStyle constants. Related documents come
 * from DataCache by id.
 */
package com.talrerel.osmose.core.model.objects.server

import app.core.model.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.google.gson.Gson
import core.datalayer.DataCache

/** A catalog of the backend: a tree of categories holding furnitures. */
class Catalog(row: Map<String, Any?>) : ServerObject(row), Comparable<Catalog> {

    /**
     * Both the property and name() give empty text when the row has no name.
     */
    val name: String get() = string("name").orEmpty()

    fun name(): String = name

    fun getId(): Long = id()

    fun photo(): Photo? = photoOf("photo_id")

    /** Whether this catalog is the one that opens first. */
    fun isMain(): Boolean = bool("is_main")

    /**
     * Null when unset; formatting code goes through safeCurrency.
     */
    fun currency(): String? = string("currency")

    /**
     * Catalogs sort by id, so 3 comes before 10.
     */
    override fun compareTo(other: Catalog): Int = id().compareTo(other.id())

    /** The names of the products' three dimensions in this catalog. */
    fun xDimensionName(): String = string("x_dimension_name") ?: "Width"

    /**
     * As with the width, a missing column gives the English default name.
     */
    fun yDimensionName(): String = string("y_dimension_name") ?: "Height"

    fun zDimensionName(): String = string("z_dimension_name") ?: "Depth"

    fun companyId(): Long? = long("company_id")

    /** How the photos of its categories fill their cells. */
    fun categoryPhotoStyle(): PhotoStyle = string("category_photo_style")?.let { PhotoStyle.valueOf(it) } ?: PhotoStyle.CENTER_CROP

    /**
     * Accessories default to FIT_CENTER and every other list to CENTER_CROP. A stored name that is
     * not a PhotoStyle constant makes valueOf throw.
     */
    fun accessoriesPhotoStyle(): PhotoStyle = string("accessories_photo_style")?.let { PhotoStyle.valueOf(it) } ?: PhotoStyle.FIT_CENTER

    fun shadesPhotoStyle(): PhotoStyle = string("shades_photo_style")?.let { PhotoStyle.valueOf(it) } ?: PhotoStyle.CENTER_CROP

    fun shadeCategoriesPhotoStyle(): PhotoStyle = string("shade_categories_photo_style")?.let { PhotoStyle.valueOf(it) } ?: PhotoStyle.CENTER_CROP

    fun catalogThumbnailPhotoStyle(): PhotoStyle = string("thumbnail_photo_style")?.let { PhotoStyle.valueOf(it) } ?: PhotoStyle.CENTER_CROP

    /** The category that a springboard opens on, if any. */
    fun hasPrimaryBinding(): Boolean = long("primary_category_id") != null

    /**
     * Call only after hasPrimaryBinding returns true, since a missing id throws.
     */
    fun primaryBinding(): Long = long("primary_category_id")!!

    /** Its sizing bounds, kept by the cache as the backend's JSON object, if it has any. */
    @Suppress("UNCHECKED_CAST")
    fun parametricConfiguration(): ParametricConfiguration? = string("parametric_configuration")
        ?.let { ParametricConfiguration(Gson().fromJson(it, Map::class.java) as Map<String, Any?>) }

    /** The currency, or the euro when the catalog names none. */
    fun safeCurrency(): String = currency() ?: "EUR"

    /** The font of the symbols and field icons of its datasheets, if it has one. */
    fun symbolsFont(): Document? = long("symbols_font_id")?.let { DataCache.instance.getDocuments().byId(it) }

    /** How its lists sort: the shades by name. */
    fun sorting(): Sorting = Sorting()

    class Sorting {
        // Compares names as Strings do, case-sensitively, so "Zinc" sorts before "ash".
        val shades: Comparator<BasePart> = compareBy { it.name() }
    }

    /**
     * A missing collection_item_name gives an empty name.
     */
    fun searchConfiguration(): SearchConfiguration = SearchConfiguration(string("collection_item_name").orEmpty())

    /** How its search names its fields: [collectionItem] is the collection's. */
    class SearchConfiguration(collectionName: String) {
        // The same name serves as both full and short, so searchName returns it either way.
        val collectionItem = FurnitureField.SheetField(collectionName, collectionName)
    }
}
