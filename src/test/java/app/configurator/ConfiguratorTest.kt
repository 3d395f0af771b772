/*
 * Drives the configurator end to end under Robolectric. Each test starts the backend, runs the
 * splash activity until startup finishes, marks the scene bridge available, then opens products
 * through furniture deep links with openInConfigurator. Results are read from shared singletons:
 * Presenters.configurator(), AppController's project, and SceneBridge's parts and editor. The
 * getters therefore read them anew on every access. Session calls that queue work are followed by
 * an idle of the main looper before the scene is checked. openConfiguratorScreen serves other test
 * classes that need the configurator's activity itself rather than only its session.
 */
package app.configurator

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import app.analytics2.AppController
import app.base.HomeNavigationActivity
import app.catalog.tabs.ProjectScreenPresenter
import app.configurator.model.loading.ConfiguratorController
import app.configurator.model.loading.DialogManager.DialogType
import app.editor.logic.mode.ModeController
import app.internal.configurator.core.services.util.ProjectLauncher
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.SceneBridge
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The configurator's loading and removal of furniture, from the app's start: the splash downloads
 * the catalog, a furniture link hands its product to the configurator, and the configurator's
 * session starts as its screen's main fragment starts it, with the stand-in 3D view up.
 */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorTest {
    /**
     * Started in start and stopped in stop, so every test gets its own backend; the third test
     * also stops it partway so that a later download cannot complete.
     */
    private lateinit var backend: BackendStandIn
    /**
     * These are getters rather than stored values, so each read goes to the presenter registry or
     * the app controller at that moment.
     */
    private val session get() = Presenters.configurator().session()
    private val controller get() = Presenters.configurator().controller
    private val project get() = AppController.instance().project()

    @Before
    fun start() {
        backend = TestBackend.start()
        // awaitStartup blocks until the splash activity's startup is over, so the catalog that the
        // links' catalogId=1 refers to is in place before any test opens a product.
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        // Set before any link is opened, so every load in these tests runs with the 3D view marked
        // available.
        SceneBridge.available = true
    }

    @After
    fun stop() = backend.stop()

    /**
     * Delegates to the top-level helper, which returns the project's only configuration once the
     * controller is back to IDLE.
     */
    private fun open(furnitureId: Long) = openInConfigurator(furnitureId)

    @Test
    fun aLinkedProductLoadsIntoTheSceneAndItsRemovalEmptiesIt() {
        val configuration = open(1)
        // single() also fails the test if furniture 1 produced more than one part.
        val part = SceneBridge.parts.single()
        assertEquals(configuration.instanceId(), part.configurationId)
        assertEquals(1L, part.partId)
        assertTrue(part.model.path.isFile)
        // 463 is the download size the controller recorded for this first load of furniture 1; it
        // is compared with the second load's value below.
        assertEquals(463L, controller.downloadSize)
        assertEquals(listOf(1L), configuration.displayedParts().map { it.id() })
        // Opening through the link also makes the loaded configuration the project state's
        // selection.
        assertEquals(configuration, AppController.instance().projectState!!.selectedConfiguration())

        session.remove(configuration)
        // Idling runs what remove queued on the main looper, so the scene and the project are
        // checked only after the removal has taken effect.
        shadowOf(getMainLooper()).idle()
        assertTrue(SceneBridge.parts.isEmpty())
        assertTrue(project.allConfigurations().isEmpty())

        // Its model is kept: a second load has nothing left to download.
        open(1)
        assertEquals(0L, controller.downloadSize)
    }

    @Test
    fun theScenesEngineRunsTheEditorsLoadUnloadAndModeCommands() {
        // Taken before the load, because the same editor instance receives the load, the unload
        // and the mode command.
        val editor = SceneBridge.editor
        val configuration = open(1)
        val furniture = editor.state.renderList.single()
        assertEquals(configuration.instanceId(), furniture.sceneId)
        assertEquals("Alba sofa", furniture.name)

        // Unload goes through the session rather than the editor directly, and again needs the
        // looper idled before the render list empties.
        session.remove(configuration)
        shadowOf(getMainLooper()).idle()
        assertTrue(editor.state.renderList.isEmpty)

        // setMode with Mode3d.AR reaches the editor's mode controller as ModeController.Mode.AR
        // without any idling.
        session.setMode(project, Mode3d.AR)
        assertEquals(ModeController.Mode.AR, editor.modeController.currentMode)
    }

    @Test
    fun aProductWithout3dDataOrWhoseModelFailsLeavesTheSceneEmpty() {
        // Furniture 4 has no 3D data, so nothing enters the scene and the configuration shows no
        // parts, yet the loader still reports LOADED.
        val footstool = open(4)
        assertTrue(SceneBridge.parts.isEmpty())
        assertTrue(footstool.displayedParts().isEmpty())
        assertEquals(ConfiguratorController.LoadState.LOADED, controller.withCache { it.loader.loadState })
        // Removed without idling, since nothing of it was in the scene; the project is empty
        // afterwards all the same.
        session.remove(footstool)
        assertTrue(project.allConfigurations().isEmpty())

        // With the backend stopped, the model of furniture 3 cannot be fetched. open still returns
        // a configuration, but it has no displayed parts and the scene stays empty.
        backend.stop()
        val armchair = open(3)
        assertTrue(SceneBridge.parts.isEmpty())
        assertTrue(armchair.displayedParts().isEmpty())
    }

    @Test
    fun aStoredProjectOpensFromTheProjectsPageWithItsFurnitureInTheSceneAndItsName() {
        // Furnitures 1 and 3 are read from the cache and saved as one project. Their
        // configurations get numbers 1 and 2 from their index plus one, and those are the
        // configurationIds the scene reports later.
        val furnitures = DataCache.instance.getFurnitures().byIds(listOf(1L, 3L)).toList().blockingGet()
        (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData)
            .saveProject(Project(0L, "Living room").apply { furnitures.forEachIndexed { i, f -> addConfiguration(Configuration(f, i + 1L)) } })
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        // Clicking the drawer's projects entry brings up the projects page; idling lets that page
        // and its list come up.
        home.findViewById<View>(R.id.drawer_projects).performClick()
        shadowOf(getMainLooper()).idle()
        // Measured and laid out at 600 by 2000 so that the recycler creates child cards whose
        // visualize button can be found.
        val cards = home.findViewById<RecyclerView>(R.id.fragment_project_recycler).apply { measure(0, 0); layout(0, 0, 600, 2000) }
        (0 until cards.childCount).firstNotNullOf { cards.getChildAt(it).findViewById<View>(R.id.item_project_visualize) }.performClick()
        // The visualize click only records the start on the application's shadow, so the screen is
        // built from that recorded intent.
        val screen = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // Waits until both saved configurations have reached the scene before their ids are
        // compared.
        TestBackend.await { SceneBridge.parts.size == 2 }
        assertEquals(listOf(1L, 2L), SceneBridge.parts.map { it.configurationId }.sorted())
        // The top bar's title is read only after a further idle of the main looper.
        shadowOf(getMainLooper()).idle()
        assertEquals("Living room", screen.findViewById<TextView>(R.id.visualization_top_bar_title).text.toString())
    }

    @Test
    fun theLoadingDialogClosesOnlyWhenEachOpeningOfItsTypeIsClosed() {
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        // Binding the presenter to the home activity and making it the host's controller lets the
        // dialogs appear in the home's fragment manager, where they are tagged with their type's
        // name.
        val presenter = ProjectScreenPresenter(Controller.ControllerKey.PROJECT_SCREEN).also { it.bind(home) }
        ConfiguratorHost.instance!!.controller = presenter
        // attached is set to true for this test; it is reset at the end, together with the host's
        // controller, because both live on shared objects.
        val dialogs = Presenters.configurator().dialogs.also { it.attached = true }
        open(1)
        // Idles before each lookup so that queued fragment transactions are committed first.
        fun shown(type: DialogType) = home.supportFragmentManager.also { shadowOf(getMainLooper()).idle() }.findFragmentByTag(type.name)

        // Two openings of PROCESSING need two dismissals: after one dismissal the dialog is still
        // found.
        dialogs.showProcessing(false)
        dialogs.showProcessing(false)
        assertNotNull(shown(DialogType.PROCESSING))
        dialogs.dismissDialog(DialogType.PROCESSING)
        assertNotNull(shown(DialogType.PROCESSING))
        // A new type replaces the other types that were opened once.
        dialogs.showSaving()
        assertNotNull(shown(DialogType.SAVING))
        assertNull(shown(DialogType.PROCESSING))
        // dismissAll closes the dialog regardless of how many times it was opened, leaving
        // hasDialogs false.
        dialogs.dismissAll()
        assertNull(shown(DialogType.SAVING))
        assertTrue(!dialogs.hasDialogs())
        ConfiguratorHost.instance!!.controller = null
        dialogs.attached = false
    }
}

/** Opens the furniture link of [furnitureId] and starts the configurator's session on it, then waits for the load. */
internal fun openInConfigurator(furnitureId: Long): Configuration {
    // Kept so that the wait below ends only when the link activity has put a different pending
    // object in place; the check compares references, not contents.
    val pending = ProjectLauncher.pending
    Robolectric.buildActivity(LinkActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureId=$furnitureId"))).setup()
    TestBackend.await { ProjectLauncher.pending !== pending }
    // Started explicitly because only the link activity is built here, not the configurator's
    // screen.
    Presenters.configurator().session().start()
    TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
    // single() fails if the link left no configuration or several of them in the project.
    return AppController.instance().project().allConfigurations().single()
}

/** Opens the configurator's screen from the sofa's link (the app already started), once its product is loaded. */
internal fun openConfiguratorScreen(): ActivityController<VisualizationActivityPortrait> {
    // Compared by reference, as in openInConfigurator, to detect that the link has been handled.
    val pending = ProjectLauncher.pending
    Robolectric.buildActivity(LinkActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureId=1"))).setup()
    TestBackend.await { ProjectLauncher.pending !== pending }
    var started: Intent? = null
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Skips other recorded starts until the configurator screen's intent is found; the !! fails
    // the test if the recorded starts run out first.
    while (started?.component?.className != VisualizationActivityPortrait::class.java.name) started = app.nextStartedActivity!!
    // The screen is built from the intent the link produced, and no explicit session start
    // follows, unlike in openInConfigurator.
    val screen = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, started).setup()
    // IDLE again marks the end of the product's load before the screen is handed back.
    TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
    return screen
}
