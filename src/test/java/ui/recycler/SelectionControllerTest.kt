/*
 * Checks how SelectionController turns clicks and select, toggle and clear calls into the selected
 * positions of a BaseItemAdapter holding a, b and c, under single, multiple and no selection.
 * Every assertion reads adapter.selectedPositions, so the controller is expected to write its
 * state back into the adapter.
 */
package ui.recycler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.recycler.RecyclerBuilderTest.Item

@RunWith(RobolectricTestRunner::class)
class SelectionControllerTest {
    /**
     * JUnit makes a new test instance for each method, so each test starts from a fresh adapter
     * with nothing selected; a new Item("a") is expected to map to position 0.
     */
    private val adapter = BaseItemAdapter<Item>().apply { updateItems(listOf(Item("a"), Item("b"), Item("c"))) }

    @Test
    fun singleSelectionKeepsTheLastClickedItem() {
        var cleared = 0
        val listener = object : SelectionController.SelectionListener<Item> {
            override fun onActionItemSelected(actionId: Int) = false
            override fun onCreateActionMode(mode: android.view.ActionMode, menu: android.view.Menu) = true
            override fun onSelectionCleared() {
                cleared++
            }
        }
        val selection = SelectionController(adapter, listener, SelectionController.SelectionMode.SINGLE_SELECTION)
        assertFalse(selection.handleClick(Item("a")))
        assertEquals(listOf(0), adapter.selectedPositions)
        // In single mode, selecting c replaces a, which gives [2] rather than [0, 2].
        selection.select(Item("c"), true)
        assertEquals(listOf(2), adapter.selectedPositions)
        selection.toggle(Item("c"))
        assertEquals(emptyList<Int>(), adapter.selectedPositions)
        selection.toggle(Item("b"))
        selection.clear()
        assertEquals(emptyList<Int>(), adapter.selectedPositions)
        // One call in total, across the toggle that emptied the selection and the explicit
        // clear().
        assertEquals(1, cleared)
    }

    @Test
    fun withoutSelectionClicksGoOnAndMultipleSelectionsAddUp() {
        assertFalse(SelectionController(adapter, SelectionController.SelectionMode.NONE).handleClick(Item("a")))
        val multiple = SelectionController(adapter, SelectionController.SelectionMode.MULTIPLE_SELECTION)
        multiple.handleClick(Item("a"))
        multiple.handleClick(Item("c"))
        // Sorted because only which positions are selected is checked, not the order in which the
        // clicks added them.
        assertEquals(listOf(0, 2), adapter.selectedPositions.sorted())
    }
}
