/*
 * Keys of the quote form's answers, which SenderFormResult maps to the text typed.
 */
package com.talrerel.osmose.core.model.enums.cart

/** The fields of the form that the user fills before a quote is sent. */
enum class SenderFormField {
    NAME,
    PHONE,
    STORE,
    ROOM_SURFACE,
}
