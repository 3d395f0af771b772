/*
 * Formats prices for one configuration or for a group. The instance methods wrap their
 * configuration in a one-item list and call the shared companion function, which filters, sums and
 * formats. Each call recomputes everything.
 */
package com.talrerel.osmose.core.model.objects.runtime.price

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

/** The prices of a configuration: its furniture's price with its chosen options', in its catalog's currency. */
class ConfigurationPrices(private val configuration: Configuration) {

    /** The total with the money symbol, or null when the configuration has no price. */
    fun totalAsString(): String? = totalPriceAndEcotaxAsString(listOf(configuration)).first

    /** The ecotax text, or null when it has none. */
    fun totalEcotaxAsString(): String? = totalPriceAndEcotaxAsString(listOf(configuration)).second

    companion object {
        /**
         * The summed price of the configurations that have one, in the currency of the first of
         * them (null when none has a price), and the ecotax text of the same ones, as the cart writes it
         * (null when they have none).
         */
        @JvmStatic
        fun totalPriceAndEcotaxAsString(configurations: Collection<Configuration>): Pair<String?, String?> {
            // Only configurations with a furniture and a non-null price count, so an unpriced item
            // changes neither the sum, the ecotax nor the currency.
            val priced = configurations.filter { it.hasFurniture() && it.furniture().price() != null }
            if (priced.isEmpty()) return Pair(null, null)
            val format = NumberFormat.getCurrencyInstance().apply {
                // The currency comes from the first priced item's catalog only, and the number
                // format follows the device's default locale. Items at 100.0 and 50.0 with 10.0 of
                // options in total give 160.0 in that currency.
                currency = Currency.getInstance(priced.first().furniture().catalog().safeCurrency())
            }
            // The ecotax sums the same priced items, counting a missing ecotax as 0, and is
            // written against the first item's catalog.
            return Pair(format.format(priced.sumOf { it.furniture().price()!! + it.optionsPrice() }),
                PriceUtils.ecotaxAsString(priced.first().furniture().catalog(), BigDecimal.valueOf(priced.sumOf { it.furniture().ecotax() ?: 0.0 })))
        }
    }
}
