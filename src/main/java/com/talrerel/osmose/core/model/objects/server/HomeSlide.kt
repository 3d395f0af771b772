/*
 * Gives every home slide a cover photo and a position, both read from the row, and orders slides
 * by that position alone.
 */
package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType

/**
 * A page of the home: a homepage or a trend. Slides sort by their position.
 */
abstract class HomeSlide(row: Map<String, Any?>, val type: HomeSlideType) : ServerObject(row), Comparable<HomeSlide> {

    fun photo(): Photo? = photoOf("photo_id")

    fun position(): Long = long("position") ?: 0L

    /**
     * A slide without a position counts as 0. Ties compare as 0 even when equals, which goes by
     * id, tells the two slides apart.
     */
    override fun compareTo(other: HomeSlide): Int = position().compareTo(other.position())
}
