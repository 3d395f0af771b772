/*
 * When the slide stream completes, selects the first collected slide and notifies listeners only
 * while the controller is started.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Action

class ListenersNotifier(
    private val holder: HomeSlidesRefreshAction
) : Action {
    override fun run() {
        // An empty list leaves the previous selection unchanged.
        if (holder.outer.state.slides.isNotEmpty()) {
            holder.outer.state.selectedSlide = holder.outer.state.slides[0]
        }
        if (holder.outer.started) {
            for (listener in holder.outer.listeners) {
                listener.onSlidesLoaded()
            }
        }
    }
}
