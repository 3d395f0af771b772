/*
 * Turns a parametric catalog's row into BigDecimal bounds and door counts, reading every value
 * afresh from its column. The door-count methods divide a niche width by a door width and round to
 * whole doors. For example, a width of 2400 over a widest door of 900 is 2.67, which rounds up to
 * 3. Over a narrowest door of 500 it is 4.8, which rounds down to 4. The maximum is 0 for a width
 * below the narrowest door. A zero door width makes the division throw ArithmeticException.
 */
package com.talrerel.osmose.core.model.objects.server

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The sizing bounds of a parametric catalog, in millimetres: the niche's width, height and depth
 * (classic and optissime) and the width a door may take.
 */
class ParametricConfiguration(row: Map<String, Any?>) : ServerObject(row) {

    /**
     * A missing or non-numeric column reads as zero; valueOf goes through the double's decimal
     * string, so 2400 comes back with scale 1.
     */
    private fun decimal(column: String): BigDecimal = BigDecimal.valueOf(double(column) ?: 0.0)

    /**
     * Each read builds a new BigDecimal; compare bounds with compareTo, since equals also weighs
     * the scale.
     */
    val widthMin get() = decimal("width_min")
    val widthMax get() = decimal("width_max")
    val widthDefault get() = decimal("width_default")
    val heightMin get() = decimal("height_min")
    val heightMax get() = decimal("height_max")
    val heightDefault get() = decimal("height_default")
    val depthMin get() = decimal("depth_min")
    val depthMax get() = decimal("depth_max")
    val depthDefault get() = decimal("depth_default")
    val optissimeWidthMin get() = decimal("optissime_width_min")
    val optissimeWidthMax get() = decimal("optissime_width_max")
    val optissimeWidthDefault get() = decimal("optissime_width_default")
    val optissimeHeightMin get() = decimal("optissime_height_min")
    val optissimeHeightMax get() = decimal("optissime_height_max")
    val optissimeHeightDefault get() = decimal("optissime_height_default")
    val optissimeDepthMin get() = decimal("optissime_depth_min")
    val optissimeDepthMax get() = decimal("optissime_depth_max")
    val optissimeDepthDefault get() = decimal("optissime_depth_default")
    val optissimeDoorSizeMin get() = decimal("optissime_door_size_min")
    val optissimeDoorSizeMax get() = decimal("optissime_door_size_max")

    /** The fewest doors that fill [width] without one being wider than the widest door. */
    fun minimumDoorCountFor(width: BigDecimal): Int =
        width.divide(decimal("door_width_max"), 0, RoundingMode.CEILING).toInt().coerceAtLeast(1)

    /** The most doors that fill [width] without one being narrower than the narrowest door. */
    fun maximumDoorCountFor(width: BigDecimal): Int =
        width.divide(decimal("door_width_min"), 0, RoundingMode.FLOOR).toInt()

    /**
     * Needs no row. With size 800, a width of 2000 gives 2.5, which rounds half up to 3; a width
     * of 300 gives 0.375, which rounds to 0 and is lifted to 1.
     */
    companion object {
        /** The number of doors of about [size] that fill [width], at least one. */
        fun optissimeNumberOfDoorsFor(size: BigDecimal, width: BigDecimal): Int =
            width.divide(size, 0, RoundingMode.HALF_UP).toInt().coerceAtLeast(1)
    }
}
