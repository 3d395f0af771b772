/*
 * Prices one line of a sent recap. The unit price is the furniture's price plus its options, and
 * totals multiply by quantity in BigDecimal. A missing price or ecotax counts as 0.
 */
package com.talrerel.osmose.core.model.objects.runtime

import java.math.BigDecimal

/** A configuration that is sent, with how many of it and the project it comes from. */
class ProjectRecapView(val configuration: Configuration, val quantity: Int, val project: Project) {
    /**
     * A price of 100.0 with options of 20.5 and a quantity of 3 gives 361.5. A null price gives 0
     * even when there are options.
     */
    fun totalPrice(): BigDecimal = unit(configuration.furniture().price()?.plus(configuration.optionsPrice()))

    fun totalEcotax(): BigDecimal = unit(configuration.furniture().ecotax())

    /** The price of one, or none. */
    fun unitPrice(): BigDecimal = BigDecimal.valueOf(configuration.furniture().price()?.plus(configuration.optionsPrice()) ?: 0.0)

    private fun unit(value: Double?): BigDecimal = BigDecimal.valueOf(value ?: 0.0).multiply(BigDecimal(quantity))
}
