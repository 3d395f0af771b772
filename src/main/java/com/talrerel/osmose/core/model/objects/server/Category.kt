package com.talrerel.osmose.core.model.objects.server

import core.datalayer.DataCache

/** A category of a catalog: a node of its tree, with furnitures or subcategories. */
class Category(row: Map<String, Any?>) : ServerObject(row) {

    val name: String get() = string("name").orEmpty()

    val subtitle: String? get() = string("subtitle")

    fun name(): String = name

    fun photo(): Photo? = photoOf("photo_id")

    fun catalogId(): Long = long("catalog_id") ?: 0L

    /** The parent category's id, or null for a top category of its catalog. */
    fun parentId(): Long? = long("parent_id")

    fun position(): Long = long("position") ?: 0L

    fun catalog(): Catalog? = DataCache.instance.getCatalogs().byId(catalogId())
}
