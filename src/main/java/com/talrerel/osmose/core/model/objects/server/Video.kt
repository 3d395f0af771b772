/*
 * Reads a product video's name, and its url passed through AndroidDataManager.resolve, and orders
 * videos by their id.
 */
package com.talrerel.osmose.core.model.objects.server

import app.base.shared.android.data.AndroidDataManager

/** A video of a product: its name and the address it plays from, in the product's order. */
class Video(row: Map<String, Any?>) : ServerObject(row), Comparable<Video> {

    fun name(): String = string("name").orEmpty()

    /** The address to play, relative ones on the backend's. */
    fun url(): String? = string("url")?.let(AndroidDataManager::resolve)

    /**
     * Sorts by ascending id; a missing id counts as 0.
     */
    override fun compareTo(other: Video): Int = id().compareTo(other.id())
}
