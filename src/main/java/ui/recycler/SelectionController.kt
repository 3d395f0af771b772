/*
 * Drives selection in a BaseItemAdapter. The constructor sets the adapter's selection mode, and
 * every change goes through select, which works on the item's global position and redraws that
 * row. In single mode, select first clears every other selected position. clear removes all
 * selections and then tells the listener.
 */
package ui.recycler

import android.view.ActionMode
import android.view.Menu
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Keeps the selected items of a list in its adapter. With [SelectionMode.NONE] clicks are not
 * taken; a multiple selection's [handleClick] toggles the clicked item and takes the click. A single
 * selection selects the clicked item, dropping the previous one, and lets the click go on.
 */
class SelectionController<T : IFlexible<*>>(
    private val adapter: BaseItemAdapter<T>,
    private val listener: SelectionListener<T>?,
    private val mode: SelectionMode
) {
    constructor(adapter: BaseItemAdapter<T>, mode: SelectionMode) : this(adapter, null, mode)

    enum class SelectionMode(val adapterMode: Int) {
        NONE(SelectableAdapter.Mode.IDLE),
        SINGLE_SELECTION(SelectableAdapter.Mode.SINGLE),
        MULTIPLE_SELECTION(SelectableAdapter.Mode.MULTI)
    }

    interface SelectionListener<T> {
        fun onActionItemSelected(actionId: Int): Boolean
        fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean
        fun onSelectionCleared()
    }

    init {
        // Sets FlexibleAdapter's own mode to match, so its selection bookkeeping follows the same
        // mode.
        adapter.mode = mode.adapterMode
    }

    /** True when the click was taken to change the selection; a single selection shows the choice and lets the click go on. */
    fun handleClick(item: T): Boolean {
        if (mode == SelectionMode.NONE) return false
        if (mode == SelectionMode.SINGLE_SELECTION) return false.also { select(item, true) }
        toggle(item)
        return true
    }

    fun toggle(item: T) {
        val position = adapter.getGlobalPositionOf(item)
        // An item that is not in the adapter gets select(item, false), which returns at once.
        select(item, position >= 0 && !adapter.isSelected(position))
    }

    fun select(item: T, selected: Boolean) {
        if (mode == SelectionMode.NONE) return
        val position = adapter.getGlobalPositionOf(item)
        // Items that are not in the adapter are ignored.
        if (position < 0) return
        if (selected && mode == SelectionMode.SINGLE_SELECTION) {
            // Example: with position 2 selected, selecting 5 clears and redraws 2, then adds 5;
            // selecting 5 again keeps it.
            adapter.selectedPositions.filter { it != position }.forEach { clearAt(it) }
        }
        if (selected) adapter.addSelection(position) else adapter.removeSelection(position)
        // Rebinds the row so that it shows its new state.
        adapter.notifyItemChanged(position)
    }

    fun clearSelection() = clear()

    fun clear() {
        // Each position is cleared and redrawn; the listener hears once at the end, even when
        // nothing was selected.
        adapter.selectedPositions.forEach { clearAt(it) }
        listener?.onSelectionCleared()
    }

    private fun clearAt(position: Int) {
        adapter.removeSelection(position)
        adapter.notifyItemChanged(position)
    }
}
