/*
 * Reads a shade category's name and its two photo styles from its row; a style matches the stored
 * name exactly and is null, not a default, when missing or unknown.
 */
package com.talrerel.osmose.core.model.objects.server

import app.core.model.PhotoStyle

/** A category of shades (a material or a family), which the shades chooser can narrow to. */
class ShadeCategory(row: Map<String, Any?>) : ServerObject(row) {
    fun name(): String = string("name").orEmpty()

    /** How the photos of its shades ([items]) or of its own subcategories fill their cells, if it says. */
    fun photoStyle(items: Boolean): PhotoStyle? =
        string(if (items) "shades_photo_style" else "category_photo_style")?.let { s -> PhotoStyle.values().firstOrNull { it.name == s } }
}
