package app.catalog.tabs

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.dialogs.ConfirmationDialog
import app.catalog.common.dialogs.WarningDialog
import app.errors.ErrorMapper
import app.interfaces.controllers.AppProjectController
import app.interfaces.controllers.AppProjectController.Button
import app.interfaces.controllers.ButtonsListener
import app.interfaces.controllers.ProjectsListener
import app.interfaces.controllers.base.ControllerData
import app.interfaces.controllers.keys.InstanceKey
import app.runtime.navigation.Navigator
import app.runtime.navigation.projects.ProjectNavigator
import com.google.android.gms.internal.measurement.zzdy
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import core.datalayer.DataLayer
import core.datalayer.local.ProjectData
import core.model.access.projects.CatalogAccess
import core.model.access.projects.CatalogOperations
import core.model.app.AppController
import core.model.errors.ErrorDetailsCollector
import core.model.errors.ErrorEvent
import core.model.errors.ProjectErrorDetails
import core.model.projects.ProjectDuplication
import core.utils.ValuePair
import q1.b.a.b.i
import q1.b.a.e.f

class ProjectController(instanceKey: InstanceKey) :
    AppProjectController, SearchableController(instanceKey) {

    enum class DataSource {
        DATA
    }

    val listeners = Listeners()

    var projects: Collection<Project> = mutableListOf()
    var searchResults: Collection<Project> = mutableListOf()

    var selectedProject: Project? = null

    /**
     * Project to empty, paired with the admin flag, held until the empty dialog answers.
     */
    var projectToEmpty: ValuePair<Project, Boolean>? = null

    override val controller: CatalogAccess
        get() = AppController.catalogAccess

    override fun getData(): AppProjectController.ProjectData {
        return controllerData() as AppProjectController.ProjectData
    }

    override fun createData(): ControllerData<ProjectNavigationItem, Button, ProjectSearch> {
        return AppProjectController.ProjectData()
    }

    override fun initNavigation() {
        getData().navigation = ProjectNavigator(
            getData().navigationState,
            this,
            this,
            lazyFlag
        )
    }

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

    override fun open(openingMode: BaseFragment.OpeningMode, prev: FragmentManager?) {
        // Passes -1 as the first argument to show.
        super.show(-1, openingMode, prev)
    }

    override fun saveState(outState: Bundle) {}

    override fun navigateBack() {
        // Navigation is requested only while started and the activity is not closing, so nothing
        // navigates during teardown.
        if (isStarted && !activity!!.isClosing() && getData().navigation != null) {
            getData().navigation!!.navigate(
                ProjectNavigationItem(
                    ProjectNavigationItem.NavigationType.PROJECT_LIST
                )
            )
        }
    }

    override fun onOriginNavigated(origin: ProjectNavigationItem) {
        if (isStarted && !activity!!.isClosing()) {
            // Reselecting the search origin tells button listeners instead of navigating again to
            // the same screen.
            if (origin.navigationType == ProjectNavigationItem.NavigationType.SEARCH_RESULT) {
                for (listener in listeners.buttons) {
                    listener.onSearchReselected()
                }
            } else {
                getData().navigation?.navigate(
                    ProjectNavigationItem(
                        ProjectNavigationItem.NavigationType.SEARCH_RESULT
                    )
                )
            }
        }
    }

    override fun onOriginReturned(origin: ProjectNavigationItem) {
        // Returning from a single project view does not count as returning to a list.
        if (isStarted && !activity!!.isClosing()
            && origin.navigationType != ProjectNavigationItem.NavigationType.SINGLE_PROJECT
        ) {
            for (listener in listeners.buttons) {
                listener.onListReturned()
            }
        }
    }

    override fun isButtonEnabled(button: Button): Boolean {
        return when (button) {
            // Delete is always allowed here; whether it shows depends on updateButtons.
            Button.DELETE -> true
            Button.SEARCH -> booleanResource(R.bool.enable_project_search)
            Button.SORT -> booleanResource(R.bool.enable_project_sort)
            else -> true
        }
    }

    override fun loadProjects(forceSearchReload: Boolean) {
        val r = mutableListOf<Project>()

        val projectsResult: i<List<Project>>
        // A forced search reload with no active search produces an empty source, so searchResults
        // is left untouched.
        if (forceSearchReload) {
            if (getData().search!!.isActivated) {
                projectsResult = (DataLayer.instance!!.dataSet(DataLayer.Kind.PROJECTS) as ProjectData).observeProjects(
                    true,
                    getData().search as ProjectSearch?
                )
            } else {
                projectsResult = i.i()
            }
        } else {
            projectsResult = (DataLayer.instance!!.dataSet(DataLayer.Kind.PROJECTS) as ProjectData).observeProjects(
                true,
                null
            )
        }

        // Results are observed on the scheduler from q1.b.a.a.a.a.b(), and each emission replaces
        // the whole projects or searchResults collection.
        actionRunner.execute(DataSource.DATA) {
            projectsResult
                .r(q1.b.a.a.a.a.b())
                .v({ loaded ->
                    if (forceSearchReload) {
                        searchResults = loaded
                    } else {
                        projects = loaded
                    }
                }, { error ->
                    activity!!.showError(ErrorMapper.map(error, activity!!))
                }, {})
        }
    }

    override fun confirmDeleteAll() {
        val dialog = WarningDialog.create(
            true,
            zzdy.Z(this, R.string.delete),
            zzdy.Z(this, R.string.delete_all_project_confirmation),
            zzdy.Z(this, R.string.delete)
        )
        // The callback is set after creation, so detachDialogs can clear it and leave the dialog
        // without a target.
        dialog.resultCallback = deleteAllListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.DELETE_ALL.tag(this)
        )
    }

    override fun confirmDeleteProject(project: Project, position: Int) {
        // Stored before the dialog opens; the positive callback deletes whatever selectedProject
        // holds at that moment.
        selectedProject = project
        val dialog = WarningDialog.create(
            true,
            zzdy.Z(this, R.string.delete),
            zzdy.Z(this, R.string.sentence_delete_project_warning),
            zzdy.Z(this, R.string.delete)
        )
        dialog.resultCallback = deleteSingleListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.DELETE_SINGLE.tag(this)
        )
    }

    override fun openProject(project: Project, position: Int) {
        if (isStarted && !activity!!.isClosing()) {
            getData().navigation?.navigate(
                ProjectNavigationItem(
                    ProjectNavigationItem.NavigationType.SINGLE_PROJECT,
                    project.id()
                )
            )
        }
    }

    override fun emptyProject(project: Project, isAdmin: Boolean) {
        // A copy is held so later edits to the passed project do not change what gets emptied.
        projectToEmpty = ValuePair(project.copy(), isAdmin)

        val dialog = WarningDialog.create(
            true,
            zzdy.Z(this, R.string.empty),
            zzdy.Z(this, R.string.sentence_empty_project_warning),
            zzdy.Z(this, R.string.empty)
        )
        dialog.resultCallback = emptyListener
        dialog.show(
            activity!!.supportFragmentManager,
            DialogTag.EMPTY.tag(this)
        )
    }

    override fun duplicateProject(project: Project, position: Int) {
        // Duplication failures are reported with project details, then shown to the user.
        ProjectDuplication.duplicate(
            actionRunner,
            f { throwable: Throwable ->
                val host = activity!!
                val error = ErrorEvent.Report(ErrorEvent.Level.DISPLAYED, throwable)
                val remote = ProjectErrorDetails(project)
                val query = ErrorDetailsCollector(remote)
                val identifiers = ArrayList<String>()
                // Collecting or logging the details may fail; that failure is dropped so the
                // original error is still shown.
                try {
                    query.invoke(identifiers)
                    AppController.errorReporter.logDetails(identifiers)
                } catch (ignored: Throwable) {
                }
                host.showError(error)
            },
            project
        )
    }

    /**
     * One object may join both sets if it implements both interfaces.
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

    override fun removeListener(listener: Any) {
        // Removing from both sets is harmless when the listener is in only one.
        listeners.buttons.remove(listener)
        listeners.projects.remove(listener)
        super.removeListener(listener)
    }

    override fun clearSelection(savedState: Bundle) {
        selectedProject = null
        projectToEmpty = null
    }

    override fun updateButtons(item: Navigator.Item) {
        item as ProjectNavigationItem
        if (isStarted) {
            val type = item.navigationType
            // Back is disabled only on the project list root.
            getData().actionStates.setEnabled(
                Button.BACK,
                type !== ProjectNavigationItem.NavigationType.PROJECT_LIST
            )
            val showingList = type == ProjectNavigationItem.NavigationType.PROJECT_LIST
            val showingSearch = type == ProjectNavigationItem.NavigationType.SEARCH_RESULT
            // For example, list shown with 3 projects gives true; search shown with 0 results
            // gives false even if projects is non-empty.
            val hasItems = showingList && !projects
                .isEmpty() || showingSearch && !searchResults.isEmpty()
            // Delete all only applies to the full list, never to search results.
            getData().actionStates.setEnabled(
                Button.DELETE,
                showingList && hasItems
            )
            // Search stays enabled while search results show, even with none, so the user can
            // leave or refine the search.
            getData().actionStates.setEnabled(
                Button.SEARCH,
                isButtonEnabled(Button.SEARCH)
                        && (showingSearch || hasItems)
            )
            getData().actionStates.setSelected(
                Button.SEARCH,
                item.navigationType == ProjectNavigationItem.NavigationType.SEARCH_RESULT
            )
            getData().actionStates.setEnabled(
                Button.SORT,
                isButtonEnabled(Button.SORT) && hasItems
            )
        }
    }

    override fun detachDialogs() {
        // Clears callbacks on every known dialog so a dialog that outlives this controller cannot
        // call back into it.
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

    override fun onStart() {
        val navigation = controllerData().navigation
        if (navigation != null) {
            navigation.enabled = true
        }
        // Any confirmation dialog left from an earlier start is dismissed, since its callback may
        // have been detached.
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

    val deleteAllListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    actionRunner.execute(
                        CatalogOperations.Action.REMOVE
                    ) {
                        // Deletes the projects collection as it is when the user confirms, not as
                        // it was when the dialog opened.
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
                    val project = selectedProject
                    // Nothing is deleted if the selection was cleared before confirmation.
                    if (project != null) {
                        actionRunner.execute(
                            CatalogOperations.Action.REMOVE
                        ) {
                            AppController.catalogAccess.deleteProject(project)
                        }
                    }
                }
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
                // Runs directly, not through actionRunner, unlike the delete actions.
                DialogInterface.BUTTON_POSITIVE -> if (projectToEmpty != null) {
                    AppController.catalogAccess.emptyProject(
                        projectToEmpty!!.first,
                        projectToEmpty!!.second
                    )
                }
                DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
                else -> Log.i(
                    TAG,
                    "Empty dialog button not handled."
                )
            }
        }

    class Listeners {
        val buttons = HashSet<ButtonsListener>()
        val projects = HashSet<ProjectsListener>()
    }

    enum class DialogTag {
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY;
        fun tag(controller: ControllerBase): String {
            // Scoped per controller so two controllers' dialogs never share a fragment tag.
            return controller.scopedTag("ProjectControllerDialog-$name")
        }
    }

    companion object {
        private const val TAG = "ProjectController"
    }
}
