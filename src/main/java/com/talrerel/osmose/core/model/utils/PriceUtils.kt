/*
 * Formats amounts with the device locale's currency format in the catalog's currency. The ecotax
 * text joins the configured sentence and the amount with a space, dropping a null sentence; a zero
 * ecotax such as 0.00 gives null, because signum ignores the scale.
 */
package com.talrerel.osmose.core.model.utils

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

/** Prices as the catalog's currency writes them. */
object PriceUtils {
    /**
     * A currency code that Currency does not know makes getInstance throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun priceAsString(catalog: Catalog, price: BigDecimal): String? =
        NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(catalog.safeCurrency()) }.format(price)

    /** The ecotax sentence with its amount, or null when there is no ecotax. */
    @JvmStatic
    fun ecotaxAsString(catalog: Catalog, ecotax: BigDecimal): String? =
        if (ecotax.signum() == 0) null
        else listOfNotNull(ModelConfiguration.sentenceEcotax, priceAsString(catalog, ecotax)).joinToString(" ")
}
