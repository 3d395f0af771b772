/*
 * Wraps a cached document, passing url and asDocument straight through, so two photos are equal
 * and hash alike exactly when their documents are.
 */
package com.talrerel.osmose.core.model.objects.server

/** A photo: a document shown as an image. */
class Photo(private val document: Document) {

    fun url(): String? = document.url()

    fun asDocument(): Document = document

    override fun equals(other: Any?): Boolean = other is Photo && other.document == document

    override fun hashCode(): Int = document.hashCode()
}
