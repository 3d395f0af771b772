/*
 * Holds one field of a generic search form with the user's entry, and tests values against it. A
 * text field matches by trimmed, case-insensitive substring. A range field matches by inclusive
 * bounds, either of which may be absent.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType

/**
 * A field of a search form and what the user typed in it: [value] for a CONTAINS field, [min] and
 * [max] for a MINMAX one. [predefined] tells which field of the searched objects it is.
 */
open class Field(
    val type: FieldType,
    val searchType: FieldSearchType,
    val id: Long,
    val predefined: Any?
) : java.io.Serializable {
    /**
     * Trimmed before matching, so " oak " finds "Oak table".
     */
    var value: String? = null
    var min: Double? = null
    var max: Double? = null

    /**
     * A blank text counts as unset, while any bound, even 0.0, counts as set.
     */
    fun isSet(): Boolean = !value.isNullOrBlank() || min != null || max != null

    /**
     * After this, isSet is false and both matches overloads accept any value.
     */
    fun clear() {
        value = null
        min = null
        max = null
    }

    /** Whether [text] contains the value, ignoring case; a field with no value matches all. */
    fun matches(text: String?): Boolean =
        value.isNullOrBlank() || text.orEmpty().contains(value!!.trim(), ignoreCase = true)

    /** Whether [number] is within the bounds that are set. */
    fun matches(number: Double): Boolean = (min == null || number >= min!!) && (max == null || number <= max!!)
}
