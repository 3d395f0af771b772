/*
 * Gives a theme's link the reference of the item it points to.
 */
package com.talrerel.osmose.core.model.objects.server

/** A link of a theme to one of its items. */
interface BaseThemeLinks {
    fun itemReference(): String
}
