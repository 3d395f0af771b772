package app.shared.common.core.model.geometry

/** A point on a photo, in the photo's pixels. */
data class Point(var x: Int, var y: Int)
