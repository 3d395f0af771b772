/*
 * The fields the project search form filters on, from name to custom tags.
 */
package com.talrerel.osmose.core.model.enums.project

/** The fields of the project search form. */
enum class SearchField {
    NAME,
    PRICE,
    CUSTOMER,
    USER_LOGIN,
    CUSTOM_TAGS
}
