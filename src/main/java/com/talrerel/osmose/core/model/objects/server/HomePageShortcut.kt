/*
 * Reads a shortcut's columns through ServerObject on every access: texts default to empty, link
 * ids stay null when absent, and the photo comes from the document cache.
 */
package com.talrerel.osmose.core.model.objects.server

import app.core.model.PhotoStyle

/** A shortcut of a homepage: a titled photo that opens a catalog, a category or a furniture. */
class HomePageShortcut(row: Map<String, Any?>) : ServerObject(row) {

    val title: String get() = string("title").orEmpty()

    val subtitle: String get() = string("subtitle").orEmpty()

    /**
     * Matches the enum name exactly and case-sensitively; a missing value, or one that names no
     * constant, falls back to CENTER_CROP.
     */
    val photoStyle: PhotoStyle
        get() = string("photo_style")?.let { s -> PhotoStyle.values().firstOrNull { it.name == s } } ?: PhotoStyle.CENTER_CROP

    fun photo(): Photo? = photoOf("photo_id")

    val catalogId: Long? get() = long("catalog_id")

    val categoryId: Long? get() = long("category_id")

    val furnitureId: Long? get() = long("furniture_id")
}
