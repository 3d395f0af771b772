/*
 * Three ways a category opens; every value except NONE reports that parametric data is needed.
 */
package com.talrerel.osmose.core.model.enums.category

/** How a category opens: as a list, or through a parametric sizing screen. */
enum class ParametricEntryPoint {
    NONE,
    DIMENSIONS,
    DIMENSIONS_OPTISSIME;

    fun needsParametricData(): Boolean = this != NONE
}
