/*
 * Drives the projects list under Robolectric over two projects saved through the PROJECTS data
 * layer before each test: an older one with a customer tag and two configurations, and a newer one
 * that is empty. Screens are reached the way a user reaches them. One route clicks Projects in the
 * home's drawer and builds ProjectsActivity from the intent that click started; the other uses the
 * panel the home hosts in its drawer. Helpers lay the RecyclerView out to read card names in
 * display order, pick bottom buttons by index, and press the positive button of the single
 * confirmation dialog. Each action is followed by idle() so that posted list updates and dialogs
 * appear before the assertions run.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.text.Spanned
import com.talrerel.osmose.android.util.NavigationClickSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.base.BaseActivity
import app.base.HomeNavigationActivity
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import app.cache.manager.CacheManager
import app.internal.configurator.core.services.util.ProjectLauncher
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import app.catalog.tabs.ProjectController
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/** The projects screen, opened from the drawer of the home, over projects made through the store. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    /**
     * A getter, so every use fetches the PROJECTS data layer from DataCache afresh.
     */
    private val store get() = DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData
    private var kitchenId = 0L
    private var sofaId = 0L

    @Before
    fun fillStore() {
        // Drops the cached project sort so each test starts from what is stored, not from a sort
        // another test chose in memory.
        ItemSorting.invalidateProjectSorting()
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.FURNITURES).save(listOf(
            mapOf("_id" to 100L, "name" to "Oslo sofa", "catalog_id" to 1L, "is_displayable" to 1L),
            mapOf("_id" to 101L, "name" to "Oak table", "catalog_id" to 1L, "is_displayable" to 1L)
        ))
        // The furniture rows are read back as objects so that configurations can wrap them.
        val furnitures = CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(100L, 101L))
        // The project is created with id 0 and saveProject returns the stored id. Dates of 1000
        // and 2000 ms set the order, so the newer Living room lists first.
        kitchenId = store.saveProject(Project(0L, "Kitchen").apply {
            lastUpdateDate = Date(1000)
            tags.add(LocalTag("Bob", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue))
            // Builds configurations numbered 1 and 2, which the product count later shows as "• 2
            // products".
            furnitures.forEachIndexed { i, furniture -> addConfiguration(Configuration(furniture, i + 1L)) }
        })
        // Despite its name, sofaId holds the Living room project, which has no configuration.
        sofaId = store.saveProject(Project(0L, "Living room").apply { lastUpdateDate = Date(2000) })
    }

    /**
     * Advances the main looper by one second of virtual time.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Opens the home, then the drawer's Projects page. */
    private fun open(): ProjectsActivity {
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val list = home.findViewById<ListView>(R.id.drawer_list)
        // The drawer adapter's items compare equal to the label string, and first() throws if no
        // Projects entry exists.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Projects" }
        list.performItemClick(list, position, 0)
        // The intent recorded by the drawer click is replayed to build ProjectsActivity, so any
        // extras the drawer sets reach it.
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Works both for ProjectsActivity and for the home whose drawer hosts the fragment.
     */
    private fun BaseActivity.screen() = supportFragmentManager.fragments.filterIsInstance<ProjectFragment>().single()

    private fun BaseActivity.cards(): List<View> {
        val recycler = screen().requireView().findViewById<RecyclerView>(R.id.fragment_project_recycler)
        recycler.measure(0, 0)
        // A tall 600 by 2000 layout lets every card bind; without measure and layout the
        // RecyclerView has no children.
        recycler.layout(0, 0, 600, 2000)
        // Only children that have a name view count as cards.
        return (0 until recycler.childCount).map(recycler::getChildAt).filter { it.findViewById<View>(R.id.item_project_name) != null }
    }

    private fun BaseActivity.names() = cards().map { it.findViewById<TextView>(R.id.item_project_name).text.toString() }

    /**
     * Children in index order: back, spacer, delete, sort, search.
     */
    private fun BaseActivity.bottomButton(index: Int) =
        screen().requireView().findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons).getChildAt(index)

    private fun ProjectsActivity.confirm() {
        // single() fails if no dialog fragment, or more than one, is attached to the activity.
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun theDrawerPageListsTheStoredProjectsNewestFirst() {
        // A VERSION row with product_count_enabled switches on the product count line of each
        // card.
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.VERSION)
            .save(listOf(mapOf("_id" to 1L, "product_count_enabled" to 1L)))
        val activity = open()
        assertEquals("Projects", activity.title.toString())
        assertEquals(listOf("Living room", "Kitchen"), activity.names())
        // Card 1 is the Kitchen, the older project.
        val kitchen = activity.cards()[1]
        assertEquals("Customer : Bob", kitchen.findViewById<TextView>(R.id.item_project_customer).text.toString())
        assertEquals(View.GONE, kitchen.findViewById<View>(R.id.item_project_login).visibility)
        // Two configurations give "• 2 products", while the Living room, with none, hides the
        // line.
        assertEquals("• 2 products", kitchen.findViewById<TextView>(R.id.item_project_product_count).text.toString())
        assertEquals(View.GONE, activity.cards()[0].findViewById<View>(R.id.item_project_product_count).visibility)
        // Any visibility except VISIBLE passes.
        assertNotEquals(View.VISIBLE, activity.screen().requireView().findViewById<View>(android.R.id.empty).visibility)
    }

    @Test
    fun theDrawerPanelOfTheHomeListsTheStoredProjects() {
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        // This time the list opens inside the home's drawer_content rather than in a new activity.
        home.findViewById<View>(R.id.drawer_projects).performClick()
        idle()
        assertEquals(home.screen(), home.supportFragmentManager.findFragmentById(R.id.drawer_content))
        assertEquals("Projects", home.findViewById<TextView>(R.id.drawer_title).text.toString())
        assertEquals(listOf("Living room", "Kitchen"), home.names())
        // Its back button closes the panel, not the home.
        home.bottomButton(0).performClick()
        idle()
        assertFalse(home.isFinishing)
        // After back, drawer_content holds no fragment.
        assertEquals(null, home.supportFragmentManager.findFragmentById(R.id.drawer_content))
    }

    @Test
    fun withNoProjectTheEmptyViewShows() {
        // subscribe() runs the deletion of both projects before the screen opens.
        store.deleteProjects(listOf(kitchenId, sofaId)).subscribe()
        val activity = open()
        assertEquals(emptyList<String>(), activity.names())
        assertEquals(View.VISIBLE, activity.screen().requireView().findViewById<View>(android.R.id.empty).visibility)
    }

    @Test
    fun aSearchNarrowsTheListAndCountsItsResultsInTheTitle() {
        val activity = open()
        // Back, spacer, delete, sort, search.
        activity.bottomButton(4).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.screen().requireView().findViewById<View>(R.id.fragment_project_search).visibility)
        // No criterion yet: the search has no result.
        assertEquals("Projects/Search (0)", activity.title.toString())
        // Below the list the toolbar's icon is the back arrow; on the list it is the drawer's.
        val icon = activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon as DrawerArrowDrawable
        assertEquals(1f, icon.progress, 0f)
        val name = activity.screen().requireView().findViewById<ViewGroup>(R.id.fragment_project_search_fields)
            .getChildAt(0) as ViewGroup
        (name.getChildAt(1) as EditText).setText("kit")
        // Typing "kit" into the first field's EditText, its child 1, leaves only the Kitchen and
        // raises the count in the title to 1.
        idle()
        assertEquals(listOf("Kitchen"), activity.names())
        assertEquals("Projects/Search (1)", activity.title.toString())
        // The breadcrumb's first part leads back to the whole list.
        val title = activity.title as Spanned
        // Clicking the title's only NavigationClickSpan restores the full list, the plain title
        // and the drawer icon.
        title.getSpans(0, title.length, NavigationClickSpan::class.java).single().onClick(View(activity))
        idle()
        assertEquals("Projects", activity.title.toString())
        assertEquals(listOf("Living room", "Kitchen"), activity.names())
        assertEquals(0f, icon.progress, 0f)
    }

    @Test
    fun theSortChosenInItsDialogHoldsAfterARestart() {
        val activity = open()
        activity.bottomButton(3).performClick()
        idle()
        val dialog = activity.screen().childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val alert = dialog.dialog as AlertDialog
        // Picks item 2 of the sort dialog's list, passing a null view and id 2; the positive
        // button then applies that choice.
        alert.listView.performItemClick(null, 2, 2L)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The chosen sort puts the Kitchen before the Living room, the reverse of the newest-first
        // default.
        assertEquals(listOf("Kitchen", "Living room"), activity.names())
        // Dropping the cached sort and opening a new screen shows the order is read back from
        // storage.
        ItemSorting.invalidateProjectSorting()
        assertEquals(listOf("Kitchen", "Living room"), open().names())
    }

    @Test
    fun removingACardDeletesItsProjectAfterTheConfirmationAndTellsTheSync() {
        // commit() writes the sync flag synchronously, before the screen reads it.
        PreferenceStore.preferences.edit().putBoolean("PROJECT_SYNC_ENABLED", true).commit()
        val activity = open()
        // Card 0 is the Living room, so sofaId is the id expected to be gone.
        activity.cards()[0].findViewById<View>(R.id.item_project_button_remove).performClick()
        idle()
        activity.confirm()
        assertNull(store.findProject(sofaId))
        assertEquals(listOf("Kitchen"), activity.names())
        // With sync enabled, the removed id is passed on to the sync client's removedProjects.
        assertEquals(listOf(sofaId), AppController.syncCache().client().removedProjects)
    }

    @Test
    fun aFailedDeleteIsReportedSilentlyAndClearsTheSelection() {
        val activity = open()
        activity.cards()[0].findViewById<View>(R.id.item_project_button_remove).performClick()
        idle()
        // Dropping the projects table between the remove tap and the confirmation makes the delete
        // fail.
        DataCache.instance.database.execSql("DROP TABLE projects")
        activity.confirm()
        val controller = activity.getController(Controller.ControllerKey.PROJECTS_IN_ACTIVITY) as ProjectController
        // Even when the delete fails, the controller's selectedProject is cleared.
        assertNull(controller.selectedProject)
        // The confirmation is gone, and a silent report shows no dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun deletingFromTheDetailsReturnsToTheList() {
        val activity = open()
        // Tapping card 1 opens ProjectDetailsFragment for the Kitchen as a child of the list
        // fragment.
        activity.cards()[1].performClick()
        idle()
        val details = activity.screen().childFragmentManager.fragments.filterIsInstance<ProjectDetailsFragment>().single()
        // Child 0 of the details button container deletes, and it asks for the same confirmation
        // as a card.
        details.requireView().findViewById<ViewGroup>(R.id.fragment_project_details_buttons_container).getChildAt(0).performClick()
        idle()
        activity.confirm()
        assertNull(store.findProject(kitchenId))
        assertEquals(listOf("Living room"), activity.names())
    }

    @Test
    fun emptyingAndDuplicatingAProjectDoWhatTheControllerSays() {
        val activity = open()
        val controller = activity.getController(Controller.ControllerKey.PROJECTS_IN_ACTIVITY) as AppProjectController
        // Emptying is requested on the controller directly and still waits for the confirmation.
        controller.emptyProject(store.findProject(kitchenId)!!, false)
        idle()
        activity.confirm()
        assertEquals(0, store.findProject(kitchenId)!!.allConfigurations().size)
        // Duplicating adds a copy with the same name; sorted() is used because where the copy
        // lands in the list is not checked.
        controller.duplicateProject(store.findProject(sofaId)!!, 0)
        idle()
        assertEquals(listOf("Kitchen", "Living room", "Living room"), activity.names().sorted())
    }

    @Test
    fun deleteAllEmptiesTheStoreAndTheList() {
        val activity = open()
        // Button 2 is delete, which here removes every project once confirmed.
        activity.bottomButton(2).performClick()
        idle()
        activity.confirm()
        // projects(null) returns every stored project.
        assertEquals(emptyList<Project>(), store.projects(null))
        assertEquals(emptyList<String>(), activity.names())
    }

    @Test
    fun aNameEditedInTheDetailsShowsInTheList() {
        val activity = open()
        activity.cards()[1].performClick()
        idle()
        val details = activity.screen().childFragmentManager.fragments.filterIsInstance<ProjectDetailsFragment>().single()
        val inputs = details.requireView().findViewById<ViewGroup>(R.id.fragment_project_details_input_container)
        // The details show three inputs, and child 1 of the first is the name's EditText.
        assertEquals(3, inputs.childCount)
        (((inputs.getChildAt(0) as ViewGroup).getChildAt(1)) as EditText).setText("Big kitchen")
        // Back from the details saves the edited name to the store and refreshes the list.
        activity.bottomButton(0).performClick()
        idle()
        assertEquals("Big kitchen", store.findProject(kitchenId)!!.name())
        assertEquals(listOf("Big kitchen", "Living room"), activity.names())
    }

    @Test
    fun visualizeOpensTheProjectInTheConfigurator() {
        val activity = open()
        activity.cards()[1].findViewById<View>(R.id.item_project_visualize).performClick()
        // Visualize loads the Kitchen with its two configurations into AppController and records a
        // pending launch in the project's mode. It then starts VisualizationActivityPortrait.
        assertEquals(kitchenId, AppController.instance().project().id())
        assertEquals(2, AppController.instance().project().basicConfigurations().size)
        assertEquals(AppController.instance().project().mode3d, ProjectLauncher.pending!!.mode)
        assertEquals(VisualizationActivityPortrait::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
