/*
 * Formats a furniture's price for display. It uses the default locale's currency format, swapping
 * in the catalog's currency, so the digits follow the locale and the symbol follows the catalog.
 */
package com.talrerel.osmose.core.model.objects.runtime.price

import com.talrerel.osmose.core.model.objects.server.Furniture
import java.text.NumberFormat
import java.util.Currency

/** The prices of a furniture as the app shows them. */
object FurniturePrices {

    /** The furniture's price in its catalog's currency, or null when it has no price. */
    @JvmStatic
    fun priceAsString(furniture: Furniture): String? = furniture.price()?.let { price ->
        NumberFormat.getCurrencyInstance().apply {
            // Currency.getInstance throws IllegalArgumentException when the catalog's code is not
            // an ISO 4217 currency.
            currency = Currency.getInstance(furniture.catalog().safeCurrency())
        }.format(price)
    }
}
