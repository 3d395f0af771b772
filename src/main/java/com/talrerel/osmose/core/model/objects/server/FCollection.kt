package com.talrerel.osmose.core.model.objects.server

/** A collection of products of a catalog. */
class FCollection(row: Map<String, Any?>) : ServerObject(row) {

    fun name(): String? = string("name")
}
