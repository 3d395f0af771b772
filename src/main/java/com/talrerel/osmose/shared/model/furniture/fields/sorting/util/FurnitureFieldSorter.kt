/*
 * Sorts a mutable field list in place, by position first and then by name.
 */
package com.talrerel.osmose.shared.model.furniture.fields.sorting.util

import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField

/** Puts a product's dynamic fields in the order of the datasheet: by position, then by name. */
object FurnitureFieldSorter {
    /**
     * Fields at 0 "z", 1 "b" and 1 "a" end up in the order z, a, b.
     */
    @JvmStatic
    fun sortFields(fields: MutableList<FurnitureDynamicField>) =
        fields.sortWith(compareBy<FurnitureDynamicField> { it.position }.thenBy { it.name() })
}
