/*
 * Reads a trend point's row: the id narrowed to Int, a furniture id of 0 when absent, and x and y
 * truncated toward zero, so 12.9 gives 12.
 */
package com.talrerel.osmose.core.model.objects.server

import app.shared.common.core.model.geometry.Point

/** A point of a trend's photo that shows a furniture. */
class PhotoPointOfInformation(row: Map<String, Any?>) : ServerObject(row) {

    val id: Int get() = id().toInt()

    val furnitureId: Long get() = long("furniture_id") ?: 0L

    /** Where the point is on the photo, in the photo's pixels. */
    val location: Point get() = Point(double("x")?.toInt() ?: 0, double("y")?.toInt() ?: 0)
}
