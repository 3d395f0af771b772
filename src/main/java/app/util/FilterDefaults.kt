/*
 * Fixed BigDecimal bounds for the settings of two tracking filters, rotation and translation, each
 * with CUTOFF_MIN, BETA and DCUTOFF ranges.
 */
package app.util

import java.math.BigDecimal

/** The bounds of the tracking filters' settings. */
object FilterDefaults {
    @JvmField val ROTATION_CUTOFF_MIN_MIN: BigDecimal = BigDecimal("0.001")
    @JvmField val ROTATION_CUTOFF_MIN_MAX: BigDecimal = BigDecimal("999")
    /**
     * Beta may be zero, while both cutoffs start at 0.001.
     */
    @JvmField val ROTATION_BETA_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val ROTATION_BETA_MAX: BigDecimal = BigDecimal("999")
    /**
     * DCUTOFF tops out at 99, below the 999 of the other two settings.
     */
    @JvmField val ROTATION_DCUTOFF_MIN: BigDecimal = BigDecimal("0.001")
    @JvmField val ROTATION_DCUTOFF_MAX: BigDecimal = BigDecimal("99")
    /**
     * Translation's bounds repeat rotation's exactly.
     */
    @JvmField val TRANSLATION_CUTOFF_MIN_MIN: BigDecimal = BigDecimal("0.001")
    @JvmField val TRANSLATION_CUTOFF_MIN_MAX: BigDecimal = BigDecimal("999")
    @JvmField val TRANSLATION_BETA_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val TRANSLATION_BETA_MAX: BigDecimal = BigDecimal("999")
    @JvmField val TRANSLATION_DCUTOFF_MIN: BigDecimal = BigDecimal("0.001")
    @JvmField val TRANSLATION_DCUTOFF_MAX: BigDecimal = BigDecimal("99")
}
