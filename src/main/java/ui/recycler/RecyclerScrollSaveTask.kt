/*
 * Reads the first visible position from a linear layout manager and passes it to the saver;
 * another manager, no list or no visible item saves nothing.
 */
package ui.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands the position of the first item a screen's list shows to [saver], for [PositionRestorer].
 */
class RecyclerScrollSaveTask<VC>(
    private val recyclerProvider: (VC) -> RecyclerView?,
    private val saver: (Int) -> Unit
) : (VC) -> Unit {
    override fun invoke(content: VC) {
        val manager = recyclerProvider(content)?.layoutManager as? LinearLayoutManager ?: return
        val position = manager.findFirstVisibleItemPosition()
        // NO_POSITION means the list shows no item.
        if (position != RecyclerView.NO_POSITION) saver(position)
    }
}
