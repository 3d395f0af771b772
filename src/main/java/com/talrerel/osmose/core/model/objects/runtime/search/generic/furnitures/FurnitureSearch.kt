/*
 * Filters products by the texts typed per field. A product passes when every non-blank text
 * appears, trimmed and case-insensitively, in at least one of that field's product texts.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.osmose.core.model.objects.server.Furniture

/** The product search the user typed: a text per field; a product matches every filled field. */
class FurnitureSearch {
    /**
     * Keeps insertion order with each field at most once; a field whose text is blank is kept but
     * ignored.
     */
    val values = LinkedHashMap<FurnitureField, String>()

    /** Whether some field is filled. */
    val isActivated: Boolean get() = values.values.any { it.isNotBlank() }

    fun reset() = values.clear()

    /**
     * For example, {NAME: " oak "} matches a product named "Oak table"; an empty map matches every
     * product.
     */
    fun matches(furniture: Furniture): Boolean = values.all { (field, text) ->
        text.isBlank() || field.textsOf(furniture).any { it != null && it.contains(text.trim(), ignoreCase = true) }
    }
}
