/*
 * The content kinds of a search field: free text or a number.
 */
package com.talrerel.osmose.core.model.enums.fields

/** What a search field holds. */
enum class FieldType {
    TEXT,
    NUMERIC
}
