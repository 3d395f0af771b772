/*
 * Shows the projects of an AppProjectController in a RecyclerView, with the controller chosen by
 * whether the fragment opens in a drawer or in an activity. onAttach finds that controller,
 * registers the fragment as its listener and opens it if needed. onCreate then builds the adapter
 * and makes the controller the adapter's listener, so it depends on onAttach having run first. The
 * controller pushes data back through updateProjects, which rebuilds the rows and hides the
 * loading indicator. refresh shows that indicator and sets the controller's search flag, and
 * onDetach unregisters the fragment.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.OpeningMode
import app.cart.adapter.ProjectsAdapter
import com.talrerel.osmose.android.ui.common.RefreshHelper
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import ui.recycler.RecyclerBuilder
import app.ui.showcase.AlphaFadeController
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.core.model.objects.runtime.Project
import app.analytics2.RefreshTarget

class ProjectListFragment : BaseFragment<ProjectListFragment.ProjectListViewHolder>(), AppProjectListener {

    class ProjectListViewHolder(root: View) : ScreenBase(root) {
        /**
         * Kept as a plain Lazy rather than a delegate, so callers go through .value; the fade
         * controller and its loading text are only built on first access.
         */
        val loadingHolder = lazy {
            val text = ScreenHelpers.getScreenString(this, R.string.loading)
            AlphaFadeController(
                root.findViewById<View>(R.id.item_loading_layout)
            ).apply {
                view.findViewById<TextView>(R.id.item_loading_text).text = text
            }
        }

        val recyclerView by lazy {
            findView(R.id.fragment_project_recycler) as RecyclerView
        }

        val emptyView by lazy {
            findView<View>(android.R.id.empty)
        }
    }

    private var projectController: AppProjectController? = null
    private var navigationItem: ProjectNavigationItem? = null
    private var adapter: ProjectsAdapter? = null
    override fun createViewHolder(root: View): ProjectListViewHolder =
        ProjectListViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // DRAWER mode uses the PROJECTS_IN_DRAWER key, and every other mode uses
        // PROJECTS_IN_ACTIVITY, which mirrors the mapping in newInstance.
        projectController = controllerProvider!!.getController(
            if (openingMode == BaseFragment.OpeningMode.DRAWER) ControllerKey.PROJECTS_IN_DRAWER
            else ControllerKey.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        if (projectController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
        }
        // The controller is opened with this fragment's mode only when it is not yet initialized,
        // so reattaching to an already opened controller does not open it again.
        projectController!!.apply {
            addListener(this@ProjectListFragment)
            if (!isInitialized)
                open(openingMode)
        }
    }

    /**
     * The same margin is passed to the adapter and used as the empty view's side padding, so the
     * rows and the empty state line up in either mode.
     */
    private fun computeSideMargin(): Int =
        resources.getDimensionPixelOffset(
            when (openingMode) {
                BaseFragment.OpeningMode.DRAWER -> R.dimen.projects_side_margin_indrawer
                else -> R.dimen.projects_side_margin
            }
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the item stored by newInstance; requireArguments throws if the fragment was
        // created without arguments.
        navigationItem = requireArguments().getParcelable(NAVIGATION_ITEM_KEY)
        adapter = ProjectsAdapter(
            this,
            computeSideMargin()
        )
        adapter!!.showTags = true
        // projectController is set in onAttach, which the fragment lifecycle runs before onCreate,
        // so the assertion holds here.
        adapter!!.addListener(projectController!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_project_list
        )
        runWithViewContent {
            recyclerView.setHasFixedSize(true)
            emptyView.setPadding(computeSideMargin(), emptyView.paddingTop, computeSideMargin(),
                emptyView.paddingBottom
            )
            // The empty view is handed to the builder so it can stand in for the list while the
            // adapter has no items.
            RecyclerBuilder.createLinear(recyclerView, adapter!!, 1).apply {
                addSpacing(resources.getDimensionPixelOffset(R.dimen.projects_recyclers_itemsmargin))
                withEmptyView(emptyView)
            }.also {
                addRecycler(it)
            }
        }
        return view
    }

    override fun updateProjects(force: Boolean) {
        // Captured before the new list is built, so it is true only if the adapter already held
        // rows.
        val update = adapter!!.itemCount > 0
        val newItems = ArrayList<ProjectsAdapter.ProjectItem>()
        projectController!!
            .getProjects(force)
            .map { adapter!!.ProjectItem(it) }
            .apply { newItems.addAll(this) }

        // Spacer rows are added only when there is at least one project. Three projects in NORMAL
        // mode give five items: three projects, a bottom-margin spacer, then a navigation-buttons
        // spacer. In DRAWER mode they give four. Zero projects give an empty list, which leaves
        // the empty view showing.
        if (newItems.isNotEmpty()) {

            if (openingMode === OpeningMode.NORMAL) {
                newItems.add(
                    adapter!!.ProjectItem(
                        false,
                        controllerProvider!!.bottomMargin
                    )
                )
            }

            newItems.add(
                adapter!!.ProjectItem(
                    true,
                    resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
                )
            )
        }

        adapter!!.run {
            // updateItems is posted to the recycler view, so it runs on a later UI pass, after the
            // range notification below.
            recyclerView.post {
                updateItems(
                    newItems
                )
            }
        }
        if (update) {
            adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
        }
        runWithViewContent {
            // The indicator is hidden after every update, including one that produced no projects.
            loadingHolder.value.scheduleHide()
        }
    }

    override fun refresh(vararg refreshables: RefreshTarget) {
        // Only reacts when RefreshHelper reports that the PROJECTS target needs a refresh among
        // the given targets.
        if (RefreshHelper.isRefreshNeeded(RefreshTarget.PROJECTS, false, *refreshables)) {
            runWithViewContent {
                loadingHolder.value.requestShowWhenReady(adapter!!)
            }
            projectController!!.apply {
                // The controller is put in search mode only when the navigation item is a
                // SEARCH_RESULT; any other type clears the flag.
                isSearch = navigationItem!!.type === ProjectNavigationItem.Type.SEARCH_RESULT
            }
        }
    }

    /**
     * Deletions and other project changes are not handled here; the list only changes through
     * updateProjects.
     */
    override fun onProjectDeleted(deletedProject: Project) {}
    override fun onProjectsChanged() {}

    override fun onDetach() {
        // Unregistering before dropping the reference stops the controller from calling back into
        // a detached fragment.
        projectController!!.removeListener(this)
        projectController = null
        super.onDetach()
    }

    companion object {
        private const val NAVIGATION_ITEM_KEY = "NAVIGATION_ITEM_KEY"
        /**
         * PROJECTS_IN_ACTIVITY gives NORMAL mode, and any other key gives DRAWER mode, which
         * onAttach later turns back into PROJECTS_IN_DRAWER.
         */
        fun newInstance(
            targetedController: ControllerKey,
            projectItem: ProjectNavigationItem
        ): ProjectListFragment {
            val fragment = ProjectListFragment()
            fragment.arguments =
                Bundle().also {
                    putOpeningArgs(
                        it,
                        if (targetedController === ControllerKey.PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER,
                        null
                    )
                    it.putParcelable(NAVIGATION_ITEM_KEY, projectItem)
                }
            return fragment
        }
    }
}
