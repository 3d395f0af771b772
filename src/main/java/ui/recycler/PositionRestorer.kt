/*
 * Scrolls to the stored position at once when the adapter has items. Otherwise it registers a
 * one-shot refresh listener that scrolls after the next applyItems.
 */
package ui.recycler

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls a screen's list back to a saved [position]: at once when the adapter already has its
 * items, else after its next refresh. Nothing happens once the fragment has left.
 */
class PositionRestorer<VC>(
    private val position: Int,
    private val fragment: Fragment,
    private val adapter: BaseItemAdapter<*>,
    private val recyclerProvider: (VC) -> RecyclerView?
) : (VC) -> Unit {
    override fun invoke(content: VC) {
        // No list in the content means there is nothing to restore.
        val recycler = recyclerProvider(content) ?: return
        if (!adapter.isEmpty) {
            recycler.scrollToPosition(position)
            return
        }
        adapter.refreshListeners.add(object : BaseItemAdapter.RefreshListener {
            override fun refresh() {
                // Removed first so it runs only once, even when the fragment is gone.
                adapter.refreshListeners.remove(this)
                if (fragment.isAdded) recycler.scrollToPosition(position)
            }
        })
    }
}
