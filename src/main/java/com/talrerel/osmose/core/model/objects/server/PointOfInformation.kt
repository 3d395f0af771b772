/*
 * Reads a point's name, which is empty when absent, its optional description and its photo from
 * the row.
 */
package com.talrerel.osmose.core.model.objects.server

/** A text with photos that the configurator shows on a part of a scene. */
class PointOfInformation(row: Map<String, Any?>) : ServerObject(row) {

    val name: String get() = string("name").orEmpty()

    val description: String? get() = string("description")

    /**
     * Builds a new list on each call, holding the one photo of photo_id, or nothing when the
     * column or its document is missing.
     */
    fun photos(): MutableCollection<Photo?> = mutableListOf<Photo?>().apply { photoOf("photo_id")?.let { add(it) } }
}
