package com.talrerel.osmose.core.model.objects.server

/** A category of shades (a material or a family), which the shades chooser can narrow to. */
class ShadeCategory(row: Map<String, Any?>) : ServerObject(row) {
    fun name(): String = string("name").orEmpty()
}
