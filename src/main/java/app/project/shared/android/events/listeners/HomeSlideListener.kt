/*
 * Callback for a click on a home slide, with its list position.
 */
package app.project.shared.android.events.listeners

import com.talrerel.osmose.core.model.objects.server.HomeSlide

/** Told when a slide of the slide list is clicked. */
interface HomeSlideListener {
    fun onSlideClicked(slide: HomeSlide, position: Int)
}
