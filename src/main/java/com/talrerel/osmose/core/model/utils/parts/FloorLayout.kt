package com.talrerel.osmose.core.model.utils.parts

import java.math.BigDecimal

/** Laying a floor with tiles. */
object FloorLayout {
    /** The tiles to order over those that cover the room exactly: a tenth more, for the cuts. */
    val EXTRA_TILES_FACTOR: BigDecimal = BigDecimal("1.1")
}
