package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.server.Furniture

/** A furniture as the user sets it up in the configurator. */
class Configuration(private val furniture: Furniture?) {

    fun hasFurniture(): Boolean = furniture != null

    fun furniture(): Furniture = furniture!!
}
