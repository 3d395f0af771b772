/*
 * Runs a deferred scroll on a RecyclerView, skipping it once the view is no longer loaded, then
 * queues a follow-up.
 */
package app.project.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls [recyclerView] to [position] ([smooth]ly or at once) while [isViewLoaded] holds, then
 * posts [onScrolled].
 */
class ScrollRunnable(
    private val isViewLoaded: () -> Boolean, private val smooth: Boolean, private val recyclerView: RecyclerView,
    private val position: Int, private val onScrolled: Runnable
) : Runnable {
    override fun run() {
        if (!isViewLoaded()) return
        if (smooth) recyclerView.smoothScrollToPosition(position) else recyclerView.scrollToPosition(position)
        // Posting queues onScrolled on the view's message queue, so it runs after this call, once
        // the scroll has been requested.
        recyclerView.post(onScrolled)
    }
}
