/*
 * Wraps a product row and reads its columns on demand: texts, dimensions, prices and flags, with
 * its catalog and documents looked up in DataCache. The has… checks and the …AsString formatters
 * read the same columns. detailsCount sums those checks with the dynamic fields, which are parsed
 * once from JSON.
 */
package com.talrerel.osmose.core.model.objects.server

import com.google.gson.Gson
import core.datalayer.DataCache

/** A product of a catalog. */
class Furniture(row: Map<String, Any?>) : ServerObject(row), CategoryChild {

    /**
     * A missing name or reference gives empty text; the other texts stay null.
     */
    override fun name(): String = string("name").orEmpty()

    fun reference(): String = string("reference").orEmpty()

    fun family(): String? = string("family")

    fun shortDescription(): String? = string("short_description")

    val description: String? get() = string("description")

    val isModular: Boolean get() = bool("is_modular")

    fun catalogId(): Long = long("catalog_id") ?: 0L

    fun categoryId(): Long? = long("category_id")

    /**
     * Throws when DataCache holds no catalog with this id, so catalogs must be loaded first.
     */
    fun catalog(): Catalog = DataCache.instance.getCatalogs().byId(catalogId())!!

    /** The price in the catalog's currency, or null when it has none. */
    fun price(): Double? = double("price")

    fun ecotax(): Double? = double("ecotax")

    fun url(): String? = string("url")

    /**
     * An empty url counts as none.
     */
    fun hasUrl(): Boolean = !url().isNullOrEmpty()

    fun isDisplayable(): Boolean = bool("is_displayable")

    fun hasDatasheet(): Boolean = bool("has_datasheet")

    /**
     * A getter, so each access reads photo_id again.
     */
    val mainPhoto: Photo? get() = photoOf("photo_id")

    /** The document of its 3D model; null for a furniture that has no 3D data. */
    fun model(): Document? = long("model_id")?.let { DataCache.instance.getDocuments().byId(it) }

    /**
     * Returns a new mutable list on each call, holding the main photo when there is one and
     * otherwise empty.
     */
    fun photos(): MutableCollection<Photo?> = mutableListOf<Photo?>().apply { mainPhoto?.let { add(it) } }

    fun collectionId(): Long? = long("collection_id")

    /** Its videos, once its linked data is loaded (null before). */
    @Transient
    var videos: List<Video>? = null

    /** Only a product with a price goes into the cart. */
    val canBeAddedToCart: Boolean get() = price() != null

    /**
     * Each check below is one of detailsCount's terms, and a dimension counts when its column
     * holds a number, 0.0 included. For example, a reference, x, y and z plus two dynamic fields
     * give 4 + 2 = 6.
     */
    fun hasX(): Boolean = double("x") != null
    fun hasY(): Boolean = double("y") != null
    fun hasZ(): Boolean = double("z") != null
    fun hasDiameter(): Boolean = double("diameter") != null
    fun hasVolume(): Boolean = double("volume") != null
    fun hasWeight(): Boolean = double("weight") != null
    fun hasMaxLoad(): Boolean = double("max_load") != null
    fun hasSymbols(): Boolean = !symbols().isNullOrEmpty()
    fun hasSize(): Boolean = !size().isNullOrEmpty()
    fun hasColors(): Boolean = !colors().isNullOrEmpty()
    fun hasMaterials(): Boolean = !materials().isNullOrEmpty()
    /**
     * A missing count reads as 0 and so counts as absent.
     */
    fun hasParcelCount(): Boolean = parcelCount() > 0

    /** A length in centimetres, with its unit when [withUnit]. */
    private fun measure(column: String, unit: String, withUnit: Boolean): String =
        "%.0f".format(double(column) ?: 0.0) + if (withUnit) " $unit" else ""

    /**
     * Gives whole centimetres in the default locale, rounded half up. An x of 45.6 gives "46 cm",
     * or "46" without the unit, and a missing x gives "0 cm".
     */
    fun getXAsString(withUnit: Boolean): String = measure("x", "cm", withUnit)
    fun getYAsString(withUnit: Boolean): String = measure("y", "cm", withUnit)
    fun getZAsString(withUnit: Boolean): String = measure("z", "cm", withUnit)
    fun diameterAsString(withUnit: Boolean): String = measure("diameter", "cm", withUnit)
    /**
     * Gives two decimals in cubic metres: 0.125 gives "0.13 m³" where the locale uses a point.
     */
    fun volumeAsString(withUnit: Boolean): String = "%.2f".format(double("volume") ?: 0.0) + if (withUnit) " m³" else ""
    fun maxLoadAsString(withUnit: Boolean): String = measure("max_load", "kg", withUnit)
    /**
     * Always carries the unit, with one decimal: 12.34 gives "12.3 kg".
     */
    fun weightAsStringWithUnit(): String = "%.1f kg".format(double("weight") ?: 0.0)

    fun symbols(): String? = string("symbols")
    fun size(): String? = string("size")
    fun colors(): String? = string("colors")
    fun materials(): String? = string("materials")
    fun parcelCount(): Int = long("parcel_count")?.toInt() ?: 0

    /** The details that the datasheet lists: the reference, each value it has, and the dynamic fields. */
    fun detailsCount(): Int = listOf(reference().isNotEmpty(), hasX(), hasY(), hasZ(), hasDiameter(), hasVolume(), hasWeight(),
        hasMaxLoad(), hasSymbols(), hasSize(), hasColors(), hasMaterials(), hasParcelCount()).count { it } + dynamicFields().size

    /** The product's own fields (name, icon, value), one list kept for the object's life. */
    private val dynamicFields: MutableList<FurnitureDynamicField> by lazy {
        // Parsed from the dynamic_fields JSON array on first use; without that column the list
        // starts empty.
        string("dynamic_fields")?.let { Gson().fromJson(it, Array<FurnitureDynamicField>::class.java).toMutableList() } ?: ArrayList()
    }

    /**
     * Returns the cached list itself, so changes made through it stay on this object.
     */
    fun dynamicFields(): MutableList<FurnitureDynamicField> = dynamicFields

    /** The photos of its album: the main photo, then the album's documents. */
    fun albumPhotos(): List<Photo> = listOfNotNull(mainPhoto) + (string("album_photo_ids")
        ?.let { Gson().fromJson(it, Array<Long>::class.java).toList() }.orEmpty()
        .mapNotNull { id -> DataCache.instance.getDocuments().byId(id)?.let { Photo(it) } })
}
