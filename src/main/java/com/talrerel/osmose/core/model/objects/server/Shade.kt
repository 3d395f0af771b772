package com.talrerel.osmose.core.model.objects.server

/** A shade (colour or finish) of the backend that a part of a furniture is made in. */
class Shade(row: Map<String, Any?>) : ServerObject(row) {
    fun name(): String = string("name").orEmpty()

    fun reference(): String = string("reference").orEmpty()
}
