/*
 * Holds the sender form's answers; answers that are blank read as missing.
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.enums.cart.SenderFormField

/** What the user typed in the sender's form, by field. */
class SenderFormResult(private val values: Map<SenderFormField, String>) : java.io.Serializable {
    /**
     * Whitespace-only text counts as absent, so numericValueOf also gets null for it. A comma is
     * read as the decimal point there, so "12,5" becomes 12.5.
     */
    fun stringValueOf(field: SenderFormField): String? = values[field]?.takeIf { it.isNotBlank() }

    /** The number the user typed in [field]; null when it is empty or not a number. */
    fun numericValueOf(field: SenderFormField): java.math.BigDecimal? = stringValueOf(field)?.replace(',', '.')?.toBigDecimalOrNull()
}
