/*
 * BigDecimal bounds 0.01 and 100, exposed to Java as static fields.
 */
package app.util

import java.math.BigDecimal

/** The bounds of a catalog's price coefficient. */
object CatalogCoefficient {
    @JvmField val MIN: BigDecimal = BigDecimal("0.01")
    @JvmField val MAX: BigDecimal = BigDecimal("100")
}
