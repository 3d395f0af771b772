/*
 * Namespace holding the kinds of search-form inputs.
 */
package com.talrerel.osmose.android.util

/** The inputs of a search form, by what they search. */
object SearchInputs {
    enum class InputType {
        NAME,
        CUSTOMER,
        LOGIN,
        TAGS
    }
}
