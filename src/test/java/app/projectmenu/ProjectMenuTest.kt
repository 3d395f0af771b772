/*
 * Robolectric tests of the configurator's project menu. Each test starts the test backend, sets up
 * the splash activity, waits on its startup and opens the configurator screen, whose main fragment
 * the tests drive. menu() closes and reopens the menu so it is built for the current project. The
 * tests read and press its buttons by their text. They cover saving a new project, duplicating and
 * renaming a stored one, the bars' project button, the verticality editor, and how MenuType is
 * picked from a project's id and mode.
 */
package app.projectmenu

import app.configurator.openConfiguratorScreen
import android.os.Looper.getMainLooper
import android.widget.TextView
import app.analytics2.AppController
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.MenuType
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.registry.Presenters
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The configurator's project menu, from the app's start with the sofa in the configurator's screen. */
@RunWith(RobolectricTestRunner::class)
class ProjectMenuTest {
    private lateinit var backend: BackendStandIn
    private lateinit var main: VisualizationMainFragment
    /**
     * A getter, so each use fetches the projects layer from DataCache again.
     */
    private val store get() = DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData

    @Before
    fun open() {
        // Started before the app is set up, and stopped in stop after every test.
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val screen = openConfiguratorScreen().get()
        // The tests reach both the menu and the bars through this main fragment.
        main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    }

    @After
    fun stop() = backend.stop()

    /** The screen's project menu, opened anew. */
    private fun menu(): ToolProjectMenu {
        // Hiding before showing gives a new menu instance, so its buttons follow the project as it
        // is now.
        main.runWhenStopped { fm -> hideProjectMenu(fm); showProjectMenu(fm) }
        // Runs the posted fragment transactions so the menu is attached before it is looked up by
        // tag.
        shadowOf(getMainLooper()).idle()
        return main.childFragmentManager.findFragmentByTag("tool_project_menu_fragment_tag") as ToolProjectMenu
    }

    /**
     * Only TextView children count; other children of the grid are skipped.
     */
    private fun ToolProjectMenu.buttons() = requireView().findViewById<android.view.ViewGroup>(R.id.fragment_project_menu_container)
        .let { grid -> (0 until grid.childCount).mapNotNull { (grid.getChildAt(it) as? TextView)?.text?.toString() } }

    private fun ToolProjectMenu.click(text: Int) {
        // first throws when no child shows the text, which fails the test.
        val grid = requireView().findViewById<android.view.ViewGroup>(R.id.fragment_project_menu_container)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { (it as? TextView)?.text == getString(text) }.performClick()
        // Lets the click's posted work finish before the test checks the result.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun aNewProjectIsSavedUnderItsNameThenDuplicatedAsACopy() {
        // A project not yet stored gets the creation menu.
        val creation = menu()
        // In that menu, save is the only button.
        assertEquals(listOf(creation.getString(R.string.save)), creation.buttons())
        // The menu shows the project's recap below its buttons.
        assertTrue(creation.childFragmentManager.findFragmentById(R.id.fragment_project_menu_recap) is ToolRecap)
        // The name input, the first of the form.
        fun android.view.View.nameInput(): android.widget.EditText? = this as? android.widget.EditText
            ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).nameInput() } }
        // The name goes into the first EditText found depth-first under the top inputs.
        creation.requireView().findViewById<android.view.View>(R.id.fragment_project_menu_top_inputs).nameInput()!!.setText("Living room")
        creation.click(R.string.save)
        // After saving, the app's current project is stored under the typed name with its one
        // configuration, of furniture 1.
        val saved = AppController.instance().project()
        assertTrue(saved.isSavedForUser)
        assertEquals("Living room", store.findProject(saved.id())!!.name())
        assertEquals(listOf(1L), store.findProject(saved.id())!!.allConfigurations().map { it.furniture().id() })

        // A stored room: the edition menu, whose duplicate stores a copy.
        val edition = menu()
        // Once saved, the project reopens with the edition menu, which offers duplicate and
        // delete.
        assertEquals(listOf(R.string.duplicate, R.string.delete).map { edition.getString(it) }, edition.buttons())
        edition.click(R.string.duplicate)
        // Duplicating adds a second stored project named after the first with a copy suffix.
        // Sorting keeps the check independent of the store's order.
        assertEquals(listOf("Living room", "Living room (copy)"), store.projects(null).map { it.name() }.sorted())
        // The menu goes on with the copy, which the screen now shows: a new name renames the copy.
        val name = edition.requireView().findViewById<android.view.View>(R.id.fragment_project_menu_top_inputs).nameInput()!!
        name.setText("Kitchen")
        // Calling the listener with false acts as if the field lost focus, which is when the
        // rename is applied.
        name.onFocusChangeListener.onFocusChange(name, false)
        // Only the copy takes the new name; the original keeps its own.
        assertEquals(listOf("Kitchen", "Living room"), store.projects(null).map { it.name() }.sorted())
    }

    /** [button] as the bars made it (in its submenu or shown); with [shown], null when the bars don't show it. */
    private fun button(button: ControlButton, shown: Boolean = false) = main.runIfViewAvailable<VisualizationViewHolder?>({ null }) { this }!!
        .controlsMenu.buttons[button]?.parentView?.takeIf { !shown || it.parent != null }

    @Test
    fun theBarsProjectButtonOfANewProjectOpensTheMenu() {
        // A new project's bars carry the create-room button, which opens the menu.
        button(ControlButton.PROJECT_CREATE_ROOM)!!.performClick()
        shadowOf(getMainLooper()).idle()
        assertNotNull(main.childFragmentManager.findFragmentByTag("tool_project_menu_fragment_tag"))
    }

    @Test
    fun theVerticalityEditorShowsItsValidateButtonAtOnce() {
        // A stored project (id 1) in FREEZE mode gets the capture edition menu, which offers
        // correct_verticality.
        Presenters.project().openProject(Project(1, "Capture").also { it.mode3d = Mode3d.FREEZE })
        menu().click(R.string.correct_verticality)
        assertEquals(Mode3d.VERTICALITY, AppController.instance().project().mode3d)
        // shown = true requires the validate button to be attached in the bars right after the
        // switch, not just created.
        assertNotNull(button(ControlButton.VERTICALITY_VALIDATE, shown = true))
    }

    @Test
    fun theMenuTypeFollowsTheProjectsStorageAndEnvironment() {
        // Builds a project with the given id and mode and asks MenuType for its type.
        fun type(id: Long, mode: Mode3d) = MenuType.fromProject(Project(id, "p").also { it.mode3d = mode })
        // Id 0 gives CREATION. For a stored project, FREEZE gives a capture menu, WHITEPAGE_EDITOR
        // a white-page menu, and both AR and VIEWER a room menu.
        assertEquals(MenuType.CREATION, type(0, Mode3d.FREEZE))
        assertEquals(MenuType.EDITION_CAPTURE, type(1, Mode3d.FREEZE))
        assertEquals(MenuType.EDITION_WHITEPAGE, type(1, Mode3d.WHITEPAGE_EDITOR))
        assertEquals(MenuType.EDITION_ROOM, type(1, Mode3d.AR))
        assertEquals(MenuType.EDITION_ROOM, type(1, Mode3d.VIEWER))
    }
}
