/*
 * Appends each emitted home slide to the shared state list in emission order, without clearing it
 * first.
 */
package app.catalog.tabs

import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.rxjava3.functions.Consumer

class HomeSlideCollector(private val holder: HomeSlidesRefreshAction) : Consumer<HomeSlide> {
    override fun accept(slide: HomeSlide) {
        holder.outer.state.slides.add(slide)
    }
}
