/*
 * Checks which buttons ControlsMenu puts on the left, right and bottom bars of a
 * TalrerelButtonContainer in each Mode3d, and how submenus and replacements change the left bar.
 * Setup needs the app started past the splash and the configurator session open before any bar is
 * built. The left bar's child count is the main measure. An open submenu puts its items in place
 * of its one button, and a replaced group puts its new buttons in place of the old one.
 */
package app.visualization.menu

import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.presentation.registry.Presenters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The configurator's control bars, built as its screen builds them once the app has started and the session is open. */
@RunWith(RobolectricTestRunner::class)
class ControlsMenuTest {
    private lateinit var backend: BackendStandIn
    private lateinit var container: TalrerelButtonContainer
    /**
     * One instance serves every show() and later call in a test, so its buttons map holds what the
     * latest bars were built with.
     */
    private val menu = ControlsMenu()
    /**
     * A getter, so each read asks the container again for its current left layout.
     */
    private val left get() = container.getLayout(TalrerelButtonLayout.Side.LEFT)

    @Before
    fun start() {
        backend = TestBackend.start()
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        TestBackend.awaitStartup(activity)
        Presenters.configurator().session().start()
        container = TalrerelButtonContainer(activity)
    }

    @After
    fun stop() = backend.stop()

    /** Builds the bars of [mode] and lays them out; gives the keys of the left, right and bottom groups. */
    private fun show(mode: Mode3d): List<List<ControlButton>> {
        // Layouts are configured first so each of the three sides exists before buttons go onto
        // it.
        menu.configureLayouts(container, mode)
        val sides = listOf(TalrerelButtonLayout.Side.LEFT, TalrerelButtonLayout.Side.RIGHT, TalrerelButtonLayout.Side.BOTTOM)
        val groups = listOf(
            menu.buildMainMenu(left, mode, false),
            menu.buildEditorMenu(container.getLayout(sides[1]), mode, false),
            menu.buildCaptureMenu(container.getLayout(sides[2]), mode, false)
        )
        // Each group is animated onto the side at the same index, with a new empty list each time.
        groups.forEachIndexed { i, g -> menu.animateButtonsIn(ArrayList(), container.getLayout(sides[i]), g) }
        return groups.map { g -> g.map { it.key } }
    }

    @Test
    fun eachModeHasItsButtons() {
        val viewer = show(Mode3d.VIEWER)
        assertEquals(listOf(ControlButton.ADD_FURNITURE, ControlButton.MENU_CONFIGURATOR, ControlButton.WHITEPAGE_OPEN_CAMERA,
            ControlButton.BOOKMARKS, ControlButton.DATASHEET, ControlButton.PHOTO_SHARE, ControlButton.VIDEOS,
            ControlButton.MENU_END_ACTIONS, ControlButton.MENU_GENERAL), viewer[0])
        assertEquals(listOf(ControlButton.PREVIOUS_PRODUCT), viewer[1])
        assertEquals(listOf(ControlButton.NEXT_PRODUCT), viewer[2])
        // The nine viewer buttons are the nine children of the left bar.
        assertEquals(9, left.childCount)

        val mask = show(Mode3d.MASK_EDITOR)
        assertEquals(emptyList<ControlButton>(), mask[0])
        assertEquals(listOf(ControlButton.DRAWING_CLEAR, ControlButton.DRAWING_UNDO, ControlButton.DRAWING_REDO), mask[1])
        assertEquals(listOf(ControlButton.DRAWING_VALIDATE), mask[2])
        // Showing the mask editor after the viewer must leave the left bar empty, so a new show()
        // clears what the former mode put there.
        assertEquals(0, left.childCount)
    }

    @Test
    fun anOpenSubmenuCollapsesWhenAnotherOpens() {
        show(Mode3d.VIEWER)
        // The options menu opens on its close button and its 3 entries (options, accessories, shades).
        menu.showMenuForButton(container, ControlButton.MENU_CONFIGURATOR, true, null)
        assertEquals(4, left.groups[ControlButton.MENU_CONFIGURATOR]!!.items.size)
        // Worked count: 9 buttons, minus the one MENU_CONFIGURATOR button, plus its 4 items, gives
        // 12.
        assertEquals(12, left.childCount)

        // Opening the end actions (cart, project) closes the options menu.
        menu.showMenuForButton(container, ControlButton.MENU_END_ACTIONS, true, null)
        assertEquals(1, left.groups[ControlButton.MENU_CONFIGURATOR]!!.items.size)
        // The options group is back to one item and the end actions open as close, cart and
        // project, so the bar holds 9 - 1 + 3 = 11 children.
        assertEquals(3, left.groups[ControlButton.MENU_END_ACTIONS]!!.items.size)

        // Its close button collapses it again.
        menu.showMenuForButton(container, ControlButton.MENU_END_ACTIONS_OPENED, true, null)
        assertEquals(1, left.groups[ControlButton.MENU_END_ACTIONS]!!.items.size)
        // Collapsing the end actions brings the bar back to the 9 viewer buttons.
        assertEquals(9, left.childCount)
    }

    @Test
    fun aReplacedButtonOrGroupTakesTheOldPlaceOnTheBar() {
        show(Mode3d.VIEWER)
        val first = left.getChildAt(0)
        menu.replaceButton(container, ControlButton.ADD_FURNITURE, ControlButton.REMOVE_FURNITURE, true)
        assertEquals(null, first.parent)
        // The new button's view takes index 0, where the replaced one stood, and the old key
        // leaves the buttons map.
        assertEquals(menu.buttons[ControlButton.REMOVE_FURNITURE]!!.parentView, left.getChildAt(0))
        assertEquals(null, menu.buttons[ControlButton.ADD_FURNITURE])

        menu.replaceGroup(container, ControlButton.MENU_END_ACTIONS, listOf(ControlButton.CART, ControlButton.PROJECT_SAVE))
        val views = left.groups[ControlButton.MENU_END_ACTIONS]!!.items.map { it.view }
        assertEquals(listOf(ControlButton.CART, ControlButton.PROJECT_SAVE).map { menu.buttons[it]!!.parentView }, views)
        // The two new buttons take the place of the group's single button: 9 - 1 + 2 = 10.
        assertEquals(10, left.childCount)
    }
}
