/*
 * Matching rules for search fields: substring containment or a numeric range.
 */
package com.talrerel.osmose.core.model.enums.fields

/** How a search field matches: text contained, or a number between a minimum and a maximum. */
enum class FieldSearchType {
    CONTAINS,
    MINMAX
}
