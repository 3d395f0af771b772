/*
 * Runs the project catalog screen. It keeps two lists, all projects and search results, each
 * filled from the projects data cache by a Flowable that is observed on the main thread, and it
 * notifies project listeners after each load. A ProjectNavigator moves between the project list,
 * search results and single-project items, and the current item decides which toolbar buttons are
 * enabled. Deleting and emptying projects always go through a warning dialog. The target is stored
 * in a field before the dialog opens, and a field lambda acts on it when the user answers. Dialogs
 * are found again by scoped tags, so detachDialogs can null their callbacks and onStart can
 * dismiss them.
 */
package app.catalog.tabs

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.dialogs.ConfirmationDialog
import app.ui.dialogs.QuestionDialog as WarningDialog
import app.base.shared.android.errors.ErrorMapper
import app.base.shared.model.logic.reporting.ErrorReporter
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.Action as Button
import app.interfaces.controllers.ButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener as ProjectsListener
import app.interfaces.controllers.base.ControllerData
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey as InstanceKey
import app.runtime.navigation.Navigator
import app.runtime.navigation.projects.ProjectNavigator
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import app.client.core.logic.controller.services.catalog.CatalogAccess
import core.model.access.projects.CatalogOperations
import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent
import core.model.errors.ErrorDetailsCollector
import core.model.errors.ProjectErrorDetails
import core.model.projects.ProjectDuplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlin.Pair as ValuePair
import io.reactivex.rxjava3.core.Flowable as i
import io.reactivex.rxjava3.functions.Consumer as f

class ProjectController(instanceKey: InstanceKey) :
    AppProjectController, SearchableController(instanceKey) {

    /**
     * Key that loadProjects passes to actionRunner.execute; DATA is its only value.
     */
    enum class DataSource {
        DATA
    }

    /**
     * Filled by addListener according to the interfaces a listener implements, so an object that
     * implements both ends up in both sets.
     */
    val listeners = Listeners()

    /**
     * Last unfiltered list delivered by loadProjects(false). It is read by updateButtons and is
     * the set deleteAllListener deletes.
     */
    var projects: Collection<Project> = mutableListOf()
    /**
     * Last list delivered by loadProjects(true); getProjects(true) returns it.
     */
    var searchResults: Collection<Project> = mutableListOf()

    /**
     * Set by confirmDeleteProject and loadSelectedProject, read by deleteSingleListener and
     * selectProjectData, and cleared by a cancel in the single-delete dialog or by clearSelection.
     */
    var selectedProject: Project? = null

    /**
     * Project to empty, paired with its isAdmin flag. It is held between emptyProject and the
     * answer handled in emptyListener.
     */
    var projectToEmpty: ValuePair<Project, Boolean>? = null

    override val controller: CatalogAccess
        get() = AppController.catalogAccess

    /**
     * The cast holds only when controllerData() returns the ProjectData that createData builds.
     */
    override fun getData(): AppProjectController.ProjectData {
        return controllerData() as AppProjectController.ProjectData
    }

    override fun createData(): ControllerData<ProjectNavigationItem, Button, ProjectSearch> {
        return AppProjectController.ProjectData()
    }

    /**
     * Other methods reach navigation through null checks or ?., so navigation calls made before
     * this runs do nothing.
     */
    override fun initNavigation() {
        getData().navigation = ProjectNavigator(
            getData().navigationState,
            this,
            this,
            lazyFlag
        )
    }

    /**
     * true returns the search results and false the full list; both come from the last matching
     * loadProjects call.
     */
    override fun getProjects(forSearch: Boolean): Collection<Project> {
        return if (forSearch) {
            searchResults
        } else {
            projects
        }
    }

    override fun open(openingMode: BaseFragment.OpeningMode) {
        open(openingMode, null)
    }

    /**
     * Both overloads end in the base show call; the one-argument form passes no previous
     * FragmentManager.
     */
    override fun open(openingMode: BaseFragment.OpeningMode, prev: FragmentManager?) {
        super.show(-1, openingMode, prev)
    }

    /**
     * Writes nothing, so neither the lists nor the pending dialog targets go into the bundle.
     */
    override fun saveState(outState: Bundle) {}

    /**
     * Always goes to the project list item rather than to the previous item. It acts only when the
     * controller is started, the activity is not closing and navigation exists.
     */
    override fun navigateBack() {
        if (isStarted && !activity!!.isClosing() && getData().navigation != null) {
            getData().navigation!!.navigate(
                ProjectNavigationItem(
                    ProjectNavigationItem.Type.PROJECT_LIST
                )
            )
        }
    }

    /**
     * Selecting the search-results origin again tells button listeners to reselect search. Any
     * other origin moves navigation to the search-results item.
     */
    override fun onOriginNavigated(origin: ProjectNavigationItem) {
        if (isStarted && !activity!!.isClosing()) {
            if (origin.type == ProjectNavigationItem.Type.SEARCH_RESULT) {
                for (listener in listeners.buttons) {
                    listener.onSearchReselected()
                }
            } else {
                getData().navigation?.navigate(
                    ProjectNavigationItem(
                        ProjectNavigationItem.Type.SEARCH_RESULT
                    )
                )
            }
        }
    }

    /**
     * Returning to any origin except a single project tells button listeners the list is shown
     * again.
     */
    override fun onOriginReturned(origin: ProjectNavigationItem) {
        if (isStarted && !activity!!.isClosing()
            && origin.type != ProjectNavigationItem.Type.SINGLE_PROJECT
        ) {
            for (listener in listeners.buttons) {
                listener.onListReturned()
            }
        }
    }

    /**
     * DELETE and any button not listed are always enabled. SEARCH and SORT follow boolean
     * resources, and updateButtons adds list-state conditions on top.
     */
    override fun isButtonEnabled(button: Button): Boolean {
        return when (button) {
            Button.DELETE -> true
            Button.SEARCH -> booleanResource(R.bool.enable_project_search)
            Button.SORT -> booleanResource(R.bool.enable_project_sort)
            else -> true
        }
    }

    /**
     * forceSearchReload picks the list to fill. true loads the active search into searchResults,
     * and false loads everything into projects.
     */
    override fun loadProjects(forceSearchReload: Boolean) {
        val r = mutableListOf<Project>()

        val projectsResult: i<List<Project>>
        if (forceSearchReload) {
            // The search data must be non-null here. When search is not activated, the empty
            // Flowable completes without emitting, so neither searchResults nor any listener is
            // touched.
            if (getData().search!!.isActivated) {
                projectsResult = (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).observeProjects(
                    true,
                    getData().search as ProjectSearch?
                )
            } else {
                projectsResult = i.empty()
            }
        } else {
            // A null search asks the data layer for the unfiltered project list.
            projectsResult = (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).observeProjects(
                true,
                null
            )
        }

        // The Flowable is subscribed inside the DATA action, and results are delivered on the main
        // thread because the listeners and navigation refresh below touch the UI.
        actionRunner.execute(DataSource.DATA) {
            projectsResult
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    if (forceSearchReload) {
                        searchResults = loaded
                    } else {
                        projects = loaded
                    }
                    // Listeners receive the same flag, so they know which list changed; navigation
                    // then refreshes its current item.
                    for (listener in listeners.projects) listener.updateProjects(forceSearchReload)
                    getData().navigation?.refresh()
                }, { error ->
                    activity!!.showError(ErrorMapper.map(error, activity!!))
                }, {})
        }
    }

    /**
     * Only opens the dialog. Deletion happens in deleteAllListener, which deletes whatever
     * projects holds when the button is pressed.
     */
    override fun confirmDeleteAll() {
        val dialog = WarningDialog.newInstance(
            true,
            ScreenHelpers.getControllerString(this, R.string.delete),
            ScreenHelpers.getControllerString(this, R.string.delete_all_project_confirmation),
            ScreenHelpers.getControllerString(this, R.string.delete)
        )
        // The callback is a field lambda, so detachDialogs can clear it and the dialog can be
        // found later by its tag.
        dialog.resultCallback = deleteAllListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.DELETE_ALL.tag(this)
        )
    }

    override fun confirmDeleteProject(project: Project, position: Int) {
        // Stored before the dialog is shown so deleteSingleListener can find the project when the
        // user answers.
        selectedProject = project
        val dialog = WarningDialog.newInstance(
            true,
            ScreenHelpers.getControllerString(this, R.string.delete),
            ScreenHelpers.getControllerString(this, R.string.sentence_delete_project_warning),
            ScreenHelpers.getControllerString(this, R.string.delete)
        )
        dialog.resultCallback = deleteSingleListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.DELETE_SINGLE.tag(this)
        )
    }

    /**
     * Navigates to the single-project item keyed by the project id, under the same started and
     * not-closing guard as the other navigation methods.
     */
    override fun openProject(project: Project, position: Int) {
        if (isStarted && !activity!!.isClosing()) {
            getData().navigation?.navigate(
                ProjectNavigationItem(
                    ProjectNavigationItem.Type.SINGLE_PROJECT,
                    project.id()
                )
            )
        }
    }

    override fun emptyProject(project: Project, isAdmin: Boolean) {
        // Both values are stored before the dialog opens, and emptyListener reads them on confirm.
        projectToEmpty = ValuePair(project.copy(), isAdmin)

        val dialog = WarningDialog.newInstance(
            true,
            ScreenHelpers.getControllerString(this, R.string.empty),
            ScreenHelpers.getControllerString(this, R.string.sentence_empty_project_warning),
            ScreenHelpers.getControllerString(this, R.string.empty)
        )
        dialog.resultCallback = emptyListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.EMPTY.tag(this)
        )
    }

    /**
     * The consumer handles a failed duplication. It builds a displayed error report, collects
     * details about the project into a list of identifiers, logs that list and then shows the
     * error.
     */
    override fun duplicateProject(project: Project, position: Int) {
        ProjectDuplication.duplicate(
            actionRunner,
            f { throwable: Throwable ->
                val host = activity!!
                val error = ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable)
                val remote = ProjectErrorDetails(project)
                val query = ErrorDetailsCollector(remote)
                val identifiers = ArrayList<String>()
                // Any failure while collecting or logging the details is caught and ignored, so
                // showError below still runs.
                try {
                    query.invoke(identifiers)
                    ErrorReporter.logger().logDetails(identifiers)
                } catch (ignored: Throwable) {
                }
                host.showError(error)
            },
            project
        )
    }

    /**
     * HashSet ignores a second add of the same listener. Every listener is also passed on to the
     * base class, whatever its type.
     */
    override fun addListener(listener: Any) {
        if (listener is ButtonsListener) {
            listeners.buttons.add(listener)
        }
        if (listener is ProjectsListener) {
            listeners.projects.add(listener)
        }
        super.addListener(listener)
    }

    /**
     * Removes from both sets regardless of type; removing a listener that was never added changes
     * nothing.
     */
    override fun removeListener(listener: Any) {
        listeners.buttons.remove(listener)
        listeners.projects.remove(listener)
        super.removeListener(listener)
    }

    /**
     * savedState is ignored; only the two pending dialog targets are cleared.
     */
    override fun clearSelection(savedState: Bundle) {
        selectedProject = null
        projectToEmpty = null
    }

    /**
     * Throws ClassCastException for any item that is not a ProjectNavigationItem. Example: on the
     * project list with 3 projects, BACK is disabled and DELETE is enabled, while SEARCH and SORT
     * follow their resources. On search results with no hits, DELETE and SORT are off, and SEARCH
     * is enabled (if its resource allows) and selected.
     */
    override fun updateButtons(item: Navigator.Item) {
        item as ProjectNavigationItem
        if (isStarted) {
            val type = item.type
            getData().actionStates.setEnabled(
                Button.BACK,
                type !== ProjectNavigationItem.Type.PROJECT_LIST
            )
            val showingList = type == ProjectNavigationItem.Type.PROJECT_LIST
            val showingSearch = type == ProjectNavigationItem.Type.SEARCH_RESULT
            // && binds tighter than ||, so this means (list shown and projects not empty) or
            // (search shown and results not empty). It is always false on a single-project item.
            val hasItems = showingList && !projects
                .isEmpty() || showingSearch && !searchResults.isEmpty()
            // Delete-all is offered only on the full list, never on search results.
            getData().actionStates.setEnabled(
                Button.DELETE,
                showingList && hasItems
            )
            // On search results SEARCH stays enabled even with no hits; elsewhere it needs a
            // non-empty list.
            getData().actionStates.setEnabled(
                Button.SEARCH,
                isButtonEnabled(Button.SEARCH)
                        && (showingSearch || hasItems)
            )
            getData().actionStates.setSelected(
                Button.SEARCH,
                item.type == ProjectNavigationItem.Type.SEARCH_RESULT
            )
            getData().actionStates.setEnabled(
                Button.SORT,
                isButtonEnabled(Button.SORT) && hasItems
            )
        }
    }

    /**
     * Clears the callback of any of the three dialogs still held by the fragment manager, so an
     * answer given afterwards no longer reaches this controller.
     */
    override fun detachDialogs() {
        for (dialogTag in DialogTag.values()) {
            val dialog =
                activity!!.supportFragmentManager.findFragmentByTag(
                    dialogTag.tag(
                        this
                    )
                ) as ConfirmationDialog?
            if (dialog != null) {
                dialog.resultCallback = null
            }
        }
        super.detachDialogs()
    }

    /**
     * Re-enables navigation and dismisses any of the three warning dialogs that are still present.
     * A confirmation left open from earlier is therefore closed, not reattached to the fields.
     */
    override fun onStart() {
        val navigation = controllerData().navigation
        if (navigation != null) {
            navigation.enabled = true
        }
        val deleteAllDialog: DialogFragment? = activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.DELETE_ALL.tag(this)
        ) as WarningDialog?
        if (deleteAllDialog != null) {
            deleteAllDialog.dismiss()
        }
        val deleteSingleDialog: DialogFragment? = activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.DELETE_SINGLE.tag(this)
        ) as WarningDialog?
        if (deleteSingleDialog != null) {
            deleteSingleDialog.dismiss()
        }
        val emptyDialog: DialogFragment? = activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.EMPTY.tag(this)
        ) as WarningDialog?
        if (emptyDialog != null) {
            emptyDialog.dismiss()
        }
    }

    /**
     * Positive runs the removal as a REMOVE action, negative does nothing, and any other button is
     * only logged.
     */
    val deleteAllListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    actionRunner.execute(
                        CatalogOperations.Action.REMOVE
                    ) {
                        // Deletes projects as it stands when the button is pressed, not as it
                        // stood when the dialog opened.
                        AppController.catalogAccess.deleteProjects(projects)
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                }
                else -> Log.i(
                    TAG,
                    "Empty dialog button not handled."
                )
            }
        }

    val deleteSingleListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Copying the property to a local lets the null check smart-cast, which Kotlin
                    // does not allow on a mutable property.
                    val project = selectedProject
                    if (project != null) {
                        // selectedProject stays set after a confirm; only a cancel or
                        // clearSelection clears it.
                        actionRunner.execute(
                            CatalogOperations.Action.REMOVE,
                            ProjectLoader(project, ProjectRefreshHolder(this))
                        )
                    }
                }
                // Cancel drops the pending target, so a later confirm without a new selection does
                // nothing.
                DialogInterface.BUTTON_NEGATIVE -> selectedProject = null
                else -> Log.i(
                    TAG,
                    "Empty dialog button not handled."
                )
            }
        }

    val emptyListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                // Unlike the delete listeners, this calls catalogAccess directly rather than
                // through actionRunner, and it leaves projectToEmpty set after the call.
                DialogInterface.BUTTON_POSITIVE -> if (projectToEmpty != null) {
                    AppController.catalogAccess.emptyProject(
                        projectToEmpty!!.first,
                        projectToEmpty!!.second
                    )
                }
                // Cancel clears the pending pair.
                DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
                else -> Log.i(
                    TAG,
                    "Empty dialog button not handled."
                )
            }
        }

    /**
     * Every assignment reloads, even of the same value: true reloads search results and false
     * reloads the full list.
     */
    override var isSearch = false
        set(value) {
            field = value
            loadProjects(value)
        }

    /**
     * True only when a project is selected and its id equals the projectId of the current
     * navigation item. It is false when nothing is selected.
     */
    override fun selectProjectData(): Boolean =
        selectedProject != null && selectedProject!!.id() == getData().navigation?.current()?.projectId

    override fun loadSelectedProject(mode: BaseFragment.OpeningMode) {
        // Becomes null when navigation or its current item is missing; otherwise it is whatever
        // findProject returns for that item's projectId. The mode argument is not used.
        selectedProject = getData().navigation?.current()?.let {
            (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).findProject(it.projectId)
        }
    }

    override fun visualizeProject(project: Project) {
        // Passes only the id to the activity and requires the activity to be non-null.
        activity!!.openProject3DVisualization(project.id())
    }

    /**
     * Sets keep each listener at most once, so it is notified once per event.
     */
    class Listeners {
        val buttons = HashSet<ButtonsListener>()
        val projects = HashSet<ProjectsListener>()
    }

    /**
     * One constant per warning dialog. detachDialogs walks all of them, and onStart looks up each
     * one by name.
     */
    enum class DialogTag {
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY;
        /**
         * For DELETE_ALL the name passed in is "ProjectControllerDialog-DELETE_ALL". show,
         * detachDialogs and onStart all build the tag here, so they look up the same fragment.
         */
        fun tag(controller: ControllerBase): String {
            return controller.scopedTag("ProjectControllerDialog-$name")
        }
    }

    companion object {
        /**
         * Log tag used by the three dialog listeners for unhandled buttons.
         */
        private const val TAG = "ProjectController"
    }
}
