package com.talrerel.osmose.core.model.objects.server

import core.datalayer.DataCache

/** A product of a catalog. */
class Furniture(row: Map<String, Any?>) : ServerObject(row), CategoryChild {

    override fun name(): String = string("name").orEmpty()

    fun reference(): String = string("reference").orEmpty()

    fun family(): String? = string("family")

    fun shortDescription(): String? = string("short_description")

    val description: String? get() = string("description")

    val isModular: Boolean get() = bool("is_modular")

    fun catalogId(): Long = long("catalog_id") ?: 0L

    fun categoryId(): Long? = long("category_id")

    fun catalog(): Catalog = DataCache.instance.getCatalogs().byId(catalogId())!!

    /** The price in the catalog's currency, or null when it has none. */
    fun price(): Double? = double("price")

    fun ecotax(): Double? = double("ecotax")

    fun url(): String? = string("url")

    fun hasUrl(): Boolean = !url().isNullOrEmpty()

    fun isDisplayable(): Boolean = bool("is_displayable")

    fun hasDatasheet(): Boolean = bool("has_datasheet")

    val mainPhoto: Photo? get() = photoOf("photo_id")

    /** The document of its 3D model; null for a furniture that has no 3D data. */
    fun model(): Document? = long("model_id")?.let { DataCache.instance.getDocuments().byId(it) }

    fun photos(): MutableCollection<Photo?> = mutableListOf<Photo?>().apply { mainPhoto?.let { add(it) } }
}
