/*
 * The two kinds of page that a home slide can show.
 */
package com.talrerel.osmose.core.model.enums.home_slides

/** The kinds of page that the home slides show. */
enum class HomeSlideType {
    HOMEPAGE,
    TREND,
}
