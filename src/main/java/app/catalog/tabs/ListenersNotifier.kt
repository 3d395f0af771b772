package app.catalog.tabs

import io.reactivex.rxjava3.functions.Action

class ListenersNotifier(
    private val holder: HomeSlidesRefreshAction
) : Action {
    /**
     * Picks the first loaded slide as current; with no slides, current stays as it was.
     */
    override fun run() {
        if (holder.outer.projects.slides.isNotEmpty()) {
            holder.outer.projects.current = holder.outer.projects.slides[0]
        }
        // Listeners are told only while started, though current is updated regardless.
        if (holder.outer.started) {
            for (listener in holder.outer.listeners) {
                listener.onSlidesLoaded()
            }
        }
    }
}
