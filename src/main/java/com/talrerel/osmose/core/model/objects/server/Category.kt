/*
 * Wraps a category row of a catalog tree, reading its columns on demand and looking up its catalog
 * and subcategories in DataCache. Categories sort by position. A category with no subcategories is
 * treated as holding products.
 */
package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore

/** A category of a catalog: a node of its tree, with furnitures or subcategories. */
class Category(row: Map<String, Any?>) : ServerObject(row), Comparable<Category> {

    val name: String get() = string("name").orEmpty()

    val subtitle: String? get() = string("subtitle")

    fun name(): String = name

    fun photo(): Photo? = photoOf("photo_id")

    /**
     * A missing catalog id reads as 0.
     */
    fun catalogId(): Long = long("catalog_id") ?: 0L

    /** The parent category's id, or null for a top category of its catalog. */
    fun parentId(): Long? = long("parent_id")

    /**
     * A missing position reads as 0, so positions 2, missing and 1 sort as missing, 1, 2.
     */
    fun position(): Long = long("position") ?: 0L

    override fun compareTo(other: Category): Int = position().compareTo(other.position())

    fun catalog(): Catalog? = DataCache.instance.getCatalogs().byId(catalogId())

    /** The subcategories of this category. */
    fun categoryChildren(): List<Category> =
        (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore).subcategories(this)

    /** Whether this category holds products rather than subcategories. */
    fun hasChildItems(): Boolean = categoryChildren().isEmpty()

    /**
     * A missing value means NONE; any other value must name a ParametricEntryPoint constant, or
     * valueOf throws.
     */
    fun parametricEntryPoint(): ParametricEntryPoint =
        string("parametric_entry_point")?.let { ParametricEntryPoint.valueOf(it) } ?: ParametricEntryPoint.NONE
}
