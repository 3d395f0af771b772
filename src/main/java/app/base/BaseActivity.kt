/*
 * Every screen activity extends this. onCreate builds the toolbar and a drawer that lists the
 * pages resolving to an activity, then creates the controllers named by instanceKeys before it
 * starts the update check. Fragments register as PrioritizedListeners to receive back presses,
 * help requests and refresh targets; back presses go to the sorted listeners until one consumes
 * them, split between those in the drawer and those in the content. Controllers are created on
 * first request, one per key, and cached for the activity's life; other parts of the screen reach
 * them through getController.
 */
package app.base

import android.os.Bundle
import android.view.ViewGroup
import app.analytics2.RefreshTarget
import app.base.shared.model.logic.errors.ErrorEvent
import android.util.Log
import android.view.View
import android.widget.Toast
import app.analytics2.Preferences
import app.base.shared.model.logic.errors.ErrorHandler
import com.talrerel.osmose.android.activities.controllers.BookmarksControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.client.lib.android.interfaces.base.AppController
import app.client.lib.android.interfaces.base.PrioritizedListener
import app.analytics2.AppController as App
import app.catalog.tabs.ProjectController
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.catalog.tabs.SettingsController
import app.catalog.tabs.TabsController
import app.update.UpdateManager
import com.talrerel.osmose.core.presentation.registry.Presenters
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import app.internal.common.android.permissions.checks.ActivityLauncher
import com.app.shared.android.navigation.routing.PageRouter
import app.client.main.android.contracts.controllers.instance.InstanceKey
import com.talrerel.osmose.android.activities.controllers.BarcodesControllerImpl
import com.talrerel.osmose.android.activities.controllers.CartControllerImpl
import d.a.a.a.a.d.sender.SenderControllerImpl
import com.talrerel.osmose.android.activities.controllers.CatalogControllerImpl
import com.talrerel.osmose.android.activities.controllers.HomeControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.ShowErrorTask

/**
 * The host of every screen activity: toolbar, drawer of pages and content frame. It tells its
 * fragments of back presses by priority, owns the controllers of the screen by key, and checks
 * for an app update while it lives.
 */
abstract class BaseActivity : AppCompatActivity(), AppController, ErrorHandler {

    /** The controllers this screen needs; subclasses add theirs to the list of the base. */
    open val instanceKeys: MutableList<Controller.ControllerKey>
        get() = ArrayList()

    /**
     * One controller per key for this activity's lifetime, filled by getController and never
     * cleared here.
     */
    private val controllers = HashMap<Controller.ControllerKey, Any>()
    /**
     * Kept in registration order; each dispatch sorts a copy, so the listeners' own comparison
     * decides who sees back presses and help requests first.
     */
    private val listeners = ArrayList<PrioritizedListener>()
    /**
     * Increments on every listenerPriority call, so later callers get higher numbers: 1, then 2,
     * then 3.
     */
    private var lastPriority = 0
    private val updateManager = UpdateManager()
    /**
     * Null until a subclass calls setNavigationItem; while it is null, openPage starts the
     * activity of any page, even this screen's own.
     */
    private var navigationItem: PageRouter.Route? = null
    /**
     * Decides what a tap on the drawer title does; it goes back to DRAWER whenever the drawer
     * shows its page list again.
     */
    private var contentBehavior = ToolbarBehavior.DRAWER
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Its progress draws the menu icon at 0 and the back arrow at 1, as set by setToolbarBehavior.
     */
    private lateinit var toolbarIcon: DrawerArrowDrawable

    /** Whether the screen is wide enough to show labels beside the buttons (R.bool.is_tablet). */
    val lazyFlag = lazy { resources.getBoolean(R.bool.is_tablet) }

    /** The drawer's pages that have a screen in this app. */
    private lateinit var pages: List<PageRouter.Page>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before any findViewById below, and toolbarIcon before
        // setToolbarBehavior, which sets its progress.
        setContentView(R.layout.activity_base)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        toolbarIcon = DrawerArrowDrawable(toolbar.context)
        toolbar.navigationIcon = toolbarIcon
        setToolbarBehavior(ToolbarBehavior.DRAWER)

        // Keeps a page only when its route's intent resolves to an activity on the device, so the
        // drawer never lists an entry whose startActivity would find no activity.
        pages = PageRouter.Page.values().filter {
            packageManager.resolveActivity(PageRouter.route(it).intent(this), 0) != null
        }
        val list = findViewById<ListView>(R.id.drawer_list)
        // List positions match pages one to one, which the click handler below and
        // setNavigationItem rely on.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, pages.map { getString(it.title) })
        list.setOnItemClickListener { _, _, position, _ -> openPage(pages[position]) }
        findViewById<TextView>(R.id.drawer_title).setOnClickListener {
            // In BACK mode, listeners inside the drawer get the first try; if none of them takes
            // it, the drawer goes back to its page list.
            if (contentBehavior == ToolbarBehavior.BACK && !dispatchBack { it.isInDrawer() }) showInDrawer(null)
        }
        findViewById<View>(R.id.drawer_bookmarks).setOnClickListener {
            showInDrawer(BookmarksFragment.newInstance(BaseFragment.OpeningMode.DRAWER))
        }
        findViewById<View>(R.id.drawer_projects).setOnClickListener {
            showInDrawer(ProjectFragment.newInstance(Controller.ControllerKey.PROJECTS_IN_DRAWER))
        }

        // Controllers are created only now, after the views exist, because they receive this
        // activity; a subclass adds its own keys through the instanceKeys override.
        instanceKeys.forEach { getController(it) }
        // Paired with release() in onDestroy.
        updateManager.checkForUpdates(this)
    }

    override fun onDestroy() {
        // Stops the update check before the activity is torn down by super.onDestroy.
        updateManager.release()
        super.onDestroy()
    }

    /** Shows [fragment] in the drawer instead of its pages, or the pages again when null. */
    fun showInDrawer(fragment: Fragment?) {
        val content = findViewById<View>(R.id.drawer_content)
        content.visibility = if (fragment != null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.drawer_list).visibility = if (fragment != null) View.GONE else View.VISIBLE
        // The old drawer fragment is removed first, synchronously, so a null argument leaves the
        // drawer area empty and nothing stale stays behind the list.
        supportFragmentManager.findFragmentById(R.id.drawer_content)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        if (fragment != null) {
            // commitNow runs the change at once, so the fragment is attached before this call
            // returns; a transaction committed this way cannot join the back stack.
            supportFragmentManager.beginTransaction().replace(R.id.drawer_content, fragment).commitNow()
        } else {
            contentBehavior = ToolbarBehavior.DRAWER
            // The app name comes back as the drawer title along with the page list.
            setContentTitle(getString(R.string.app_name))
        }
    }

    /** An error that the user should see is shown in a message, and logged with its details. */
    override fun onError(error: ErrorEvent.Report) {
        // The report is handled first, then each stored error detail goes to the log at warning
        // level, then a long toast shows the throwable's message, or the generic text when it has
        // none.
        error.handle()
        Preferences.getInstance().errorDetails.forEach { Log.w("BaseActivity", it) }
        Toast.makeText(this, error.throwable.message ?: getString(R.string.error_generic), Toast.LENGTH_LONG).show()
    }

    /** Shows [fragment] in the content frame under [tag]. */
    fun replaceFragment(fragment: Fragment, tag: String) {
        // commit is asynchronous, so the fragment is not attached yet when this returns;
        // committing after the state has been saved throws IllegalStateException.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, tag)
            .commit()
    }

    /** The view that overlays the screen's content, such as the configurator's AR loading help. */
    open val overlayView: ViewGroup get() = findViewById(R.id.content_frame)

    /** The container that shows over the content the screenshot generator's settings. */
    fun screenshotContainer(): ViewGroup = findViewById(R.id.screenshot_container)

    /**
     * Both go through openPage, so they close the drawer and start nothing when this screen
     * already shows that page.
     */
    override fun openSettings() = openPage(PageRouter.Page.SETTINGS)

    override fun openChat() = openPage(PageRouter.Page.CHAT)

    /** Marks the page this screen shows in the drawer and titles the screen after it. */
    fun setNavigationItem(item: PageRouter.Route) {
        navigationItem = item
        // The page's title becomes the activity's title.
        title = getString(item.page.title)
        val list = findViewById<ListView>(R.id.drawer_list)
        // Needs pages, so this only works once onCreate has run; HomeNavigationActivity calls it
        // from onStart.
        list.setItemChecked(pages.indexOf(item.page), true)
    }

    /** Opens the screen of [page], unless this screen shows it already. */
    fun openPage(page: PageRouter.Page) {
        // The drawer closes even when no new screen starts.
        drawerLayout.closeDrawer(GravityCompat.START)
        if (navigationItem?.page != page) {
            // The new activity starts on top of this one; this one is not finished here.
            startActivity(PageRouter.route(page).intent(this))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the grant results are passed on; the request code and the permission names are not.
        ActivityLauncher.onPermissionsResult(grantResults)
    }

    override fun onBackPressed() {
        // An open drawer absorbs the press. Otherwise the content's listeners, not those in the
        // drawer, get it before the default back handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (!dispatchBack { !it.isInDrawer() }) {
            super.onBackPressed()
        }
    }

    /** Offers the back press to the listeners that [accepts], the highest priority first. */
    private fun dispatchBack(accepts: (PrioritizedListener) -> Boolean): Boolean =
        listeners.sorted().filter(accepts).any { it.onBackPressed() }

    /** Tells every listening screen that [targets] changed. */
    fun refreshListeners(vararg targets: RefreshTarget) = refresh(*targets)

    /**
     * Each call hands out the next number, starting at 1.
     */
    override fun listenerPriority(): Int = ++lastPriority

    override fun addListener(listener: PrioritizedListener) {
        // A listener already present is ignored, so registering twice does not double its calls.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: PrioritizedListener) {
        listeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is being refreshed;
     * every listener is called and none can stop the others.
     */
    override fun refresh(vararg targets: RefreshTarget) = listeners.toList().forEach { it.refresh(*targets) }

    override fun displayShowcase(key: Any) {
        // Stops at the first listener, in sorted order, that handles the help key.
        listeners.sorted().any { it.onHelpRequested(key) }
    }

    override fun setToolbarBehavior(behavior: ToolbarBehavior) {
        // Sets the arrow or the menu icon; the new click listener captures this behavior and
        // replaces the previous one.
        toolbarIcon.progress = if (behavior == ToolbarBehavior.BACK) 1f else 0f
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (behavior == ToolbarBehavior.BACK) onBackPressed() else drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    override fun setContentBehavior(behavior: ToolbarBehavior) {
        // Only stored here; it changes what a tap on the drawer title does.
        contentBehavior = behavior
    }

    override fun setContentTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.drawer_title).text = title
    }

    /** Handles [report]; a displayed error also shows its message to the user. */
    fun showError(report: ErrorEvent.Report) {
        report.handle()
        // A report with its own message is shown through a new Exception carrying that text,
        // otherwise through its throwable; a report that is not DISPLAYED is only handled.
        if (report.severity == ErrorEvent.Severity.DISPLAYED) ShowErrorTask(this, report.message?.let(::Exception) ?: report.throwable).run()
    }

    /**
     * getOrPut makes each controller once per key, and later calls, such as from fragments, get
     * the same object. Several are given this activity through onAttach or attach right after
     * creation. A key with no branch throws IllegalArgumentException, and nothing is cached for
     * it.
     */
    override fun getController(key: Controller.ControllerKey): Any =
        controllers.getOrPut(key) {
            when (key) {
                Controller.ControllerKey.HOME -> HomeControllerImpl(this)
                Controller.ControllerKey.PROJECTS_IN_ACTIVITY, Controller.ControllerKey.PROJECTS_IN_DRAWER ->
                    ProjectController(key).also { it.onAttach(this) }
                Controller.ControllerKey.BARCODES -> BarcodesControllerImpl(this)
                Controller.ControllerKey.SETTINGS_IN_ACTIVITY, Controller.ControllerKey.SETTINGS_IN_VISUALIZATION ->
                    SettingsController(key).also { it.onAttach(this) }
                Controller.ControllerKey.CART_IN_ACTIVITY -> CartControllerImpl(this)
                // This one takes an InstanceKey wrapping the key and is attached through attach
                // rather than onAttach.
                Controller.ControllerKey.SENDER_IN_ACTIVITY -> SenderControllerImpl(InstanceKey(key)).also { it.attach(this) }
                Controller.ControllerKey.CATALOG_IN_HOME -> CatalogControllerImpl(this, key, CatalogController.CatalogMode.HOME)
                Controller.ControllerKey.BOOKMARKS_IN_DRAWER, Controller.ControllerKey.BOOKMARKS_IN_ACTIVITY -> BookmarksControllerImpl(this)
                Controller.ControllerKey.MULTI_CATALOG_IN_VISUALIZATION, Controller.ControllerKey.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                Controller.ControllerKey.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION -> TabsController(key).also { it.onAttach(this) }
                Controller.ControllerKey.CATALOG_IN_VISUALIZATION, Controller.ControllerKey.CATALOG_DATASHEET_IN_VISUALIZATION,
                Controller.ControllerKey.CATALOG_REPLACEMENT_IN_VISUALIZATION, Controller.ControllerKey.COLLECTION_IN_VISUALIZATION,
                Controller.ControllerKey.BOOKMARKS_IN_VISUALIZATION -> CatalogControllerImpl(this, key, CatalogController.CatalogMode.VISUALIZATION)
                Controller.ControllerKey.RECAP_CART, Controller.ControllerKey.RECAP_SEND, Controller.ControllerKey.RECAP_ONLY,
                Controller.ControllerKey.RECAP_PROJECT -> app.catalog.tabs.ChooserHolder(key).also { it.onAttach(this) }
                Controller.ControllerKey.ALBUM -> com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController(this)
                Controller.ControllerKey.CHOOSER_ACCESSORIES, Controller.ControllerKey.CHOOSER_SHADES,
                Controller.ControllerKey.CHOOSER_THEMES -> app.catalog.tabs.PartChooserController(key).also { it.onAttach(this) }
                else -> throw IllegalArgumentException("No controller for $key")
            }
        }

    /**
     * Gives 0 when the screen has no action bar.
     */
    override fun getActionBarHeight(): Int = supportActionBar?.height ?: 0

    /** Whether the activity is going away. */
    fun isClosing(): Boolean = isFinishing || isDestroyed

    /** Hands the stored project to the 3D configurator, which opens it. */
    override fun openProject3DVisualization(projectId: Long) {
        // Returns without doing anything when the id is not in the cache; the cast expects the
        // PROJECTS layer to hold ProjectData.
        val project = (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).findProject(projectId) ?: return
        // The presenter opens the project before the launch request, which carries the project's
        // own 3D mode.
        Presenters.project().openProject(project)
        ProjectLauncher.launch(ProjectRequest().apply { mode = project.mode3d })
    }

    /**
     * Ids of options menu items to hide; each prepare of the menu applies this set.
     */
    private val hiddenMenuItems = HashSet<Int>()

    override fun setMenuItemVisible(id: Int, visible: Boolean) {
        // add and remove return true only when the set changed, so the menu is invalidated only on
        // a real change: hiding the same id twice invalidates it once.
        if (if (visible) hiddenMenuItems.remove(id) else hiddenMenuItems.add(id)) invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean {
        // Items not in the set keep the visibility the menu gave them; ids the menu lacks are
        // skipped.
        hiddenMenuItems.forEach { menu.findItem(it)?.isVisible = false }
        return super.onPrepareOptionsMenu(menu)
    }

    /** Whether the screen is in front of the user. */
    fun isRunning(): Boolean = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    /**
     * shouldRefresh(CART, false) gives false and shouldRefresh(CART, false, CART) gives true.
     * refreshRequired(CART, false, BOOKMARKS) gives false, but true with no targets, with force,
     * or with a null target.
     */
    companion object {
        /** Whether a refresh of [targets] concerns [target]; a refresh of no target does when [whenUntargeted]. */
        @JvmStatic
        fun shouldRefresh(target: RefreshTarget, whenUntargeted: Boolean, vararg targets: RefreshTarget): Boolean =
            if (targets.isEmpty()) whenUntargeted else target in targets

        /** Whether a screen showing [target] reloads: on any refresh without targets, or one naming it. */
        @JvmStatic
        fun refreshRequired(target: RefreshTarget?, force: Boolean, vararg targets: RefreshTarget): Boolean =
            force || targets.isEmpty() || target == null || target in targets
    }

    /**
     * The last action mode started; closeActionMode finishes it and answers true, or false when
     * none is open.
     */
    private var actionMode: android.view.ActionMode? = null

    override fun onActionModeStarted(mode: android.view.ActionMode) {
        super.onActionModeStarted(mode)
        actionMode = mode
    }

    override fun onActionModeFinished(mode: android.view.ActionMode) {
        super.onActionModeFinished(mode)
        // Cleared only when the ending mode is the one stored, so an older mode that finishes late
        // does not drop a newer one.
        if (actionMode === mode) actionMode = null
    }

    /** Closes the open action mode; false when none is open. */
    fun closeActionMode(): Boolean = actionMode?.let { it.finish(); true } ?: false
}
