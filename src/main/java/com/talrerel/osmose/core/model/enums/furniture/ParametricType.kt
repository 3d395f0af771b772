/*
 * The two made-to-measure kinds, stored on a Configuration as parametricType.
 */
package com.talrerel.osmose.core.model.enums.furniture

/** The kinds of made-to-measure products; the quote's text tells of OPTIMUM_OPTISSIME ones. */
enum class ParametricType {
    OPTIMUM_CLASSIC,
    OPTIMUM_OPTISSIME,
}
