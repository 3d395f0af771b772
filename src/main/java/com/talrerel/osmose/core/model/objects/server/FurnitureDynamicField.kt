/*
 * Holds one datasheet field as fixed values read through plain accessors; left out, the defaults
 * give an empty, non-numeric field at position 0 with no icon.
 */
package com.talrerel.osmose.core.model.objects.server

/** A field of a product's datasheet that its catalog defines: a name, an icon of the symbols font and a value. */
class FurnitureDynamicField(
    private val name: String = "",
    private val icon: String? = null,
    private val value: String = "",
    private val numeric: Boolean = false,
    val position: Int = 0
) : java.io.Serializable {
    fun name(): String = name
    fun icon(): String? = icon
    fun valueAsString(): String = value
    fun isNumeric(): Boolean = numeric
}
