/*
 * Reads a saved composition's name (empty when absent), its photo and its url, the url returned as
 * stored without any resolving.
 */
package com.talrerel.osmose.core.model.objects.server

/** A composition saved on the backend, listed with the products of its categories. */
class ServerCapture(row: Map<String, Any?>) : ServerObject(row), CategoryChild {

    override fun name(): String = string("name").orEmpty()

    fun photo(): Photo? = photoOf("photo_id")

    fun url(): String? = string("url")
}
