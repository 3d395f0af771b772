/*
 * Runs the projects screen by pairing an AppProjectController, fetched in onAttach, with a
 * ProjectScreen view holder that builds the search form and the bottom button bar. The controller
 * reports navigation through listener callbacks. onNavigationItemChanged rebuilds a clickable
 * breadcrumb title from the loader hierarchy and shows or hides the search form, and that in turn
 * disables or restores the bottom actions. Sorting goes through a ListDialog: the chosen label is
 * mapped back to a ProjectSorting ordinal, stored in preferences, and a PROJECTS refresh follows.
 * The controller field is set in onAttach and cleared in onDetach, so the many controller!! calls
 * are only valid between those two calls.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.common.collect.Lists
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import com.talrerel.commons.android.prefs.SortingDefaults
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.client.lib.android.interfaces.base.AppController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.ProjectNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.ProjectSearchListener
import com.talrerel.osmose.android.interfaces.controllers.ProjectSortListener
import com.talrerel.osmose.android.interfaces.controllers.base.BottomButtons
import com.talrerel.osmose.android.interfaces.controllers.base.SearchController
import com.talrerel.osmose.android.interfaces.screens.ProjectScreenFactory
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import app.base.ToolbarBehavior as HomeIconType
import com.talrerel.osmose.android.ui.common.RefreshHelper
import com.talrerel.osmose.android.ui.fragments.dialogs.ListDialog
import com.talrerel.osmose.android.ui.fragments.projects.ClearSearchInputs
import com.talrerel.osmose.android.ui.fragments.projects.ItemCopier
import com.talrerel.osmose.android.ui.fragments.projects.ItemTitle
import com.talrerel.osmose.android.ui.fragments.projects.NavigationSelect
import com.talrerel.osmose.android.ui.fragments.projects.ResetSearch
import com.talrerel.osmose.android.ui.fragments.projects.SearchVisibility
import com.talrerel.osmose.android.ui.fragments.projects.ViewUnavailable
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import com.talrerel.osmose.android.util.NavigationClickSpan
import com.talrerel.osmose.android.util.NavigationTransition
import com.talrerel.osmose.android.util.SearchInputs
import app.project.ui.ViewUtils
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import app.analytics2.RefreshTarget
import app.client.lib.common.model.helpers.DialogHelper
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.util.Arrays

class ProjectFragment :
    BaseFragment<ProjectFragment.ProjectScreen>(),
    ProjectNavigationListener,
    ProjectSearchListener,
    ProjectSortListener,
    ProjectScreenFactory {

    /**
     * The constant's name doubles as the fragment tag of the sort dialog, so showSortDialog and
     * onStart must use the same key.
     */
    enum class DialogKey {
        SORT
    }

    /**
     * Non-null only between onAttach and onDetach; every view callback below dereferences it with
     * !!.
     */
    var controller: AppProjectController? = null
    /**
     * Actions switched off while the search form is shown and reset when it is hidden; BACK is not
     * in the list, so it stays usable during a search.
     */
    private val BOTTOM_BUTTON_TYPES = arrayOf(
        AppProjectController.Action.DELETE,
        AppProjectController.Action.SEARCH,
        AppProjectController.Action.SORT
    )

    /**
     * The screen and its search controller are built on the same root view.
     */
    override fun createViewHolder(root: View): ProjectScreen {
        return ProjectScreen(root, ProjectSearchController(root))
    }

    /**Called when the ViewController is attached to its activity**/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller key follows the opening mode: DRAWER selects PROJECTS_IN_DRAWER, and any
        // other mode selects PROJECTS_IN_ACTIVITY.
        controller = controllerProvider!!.getController(
            if (openingMode === BaseFragment.OpeningMode.DRAWER)
                Controller.ControllerKey.PROJECTS_IN_DRAWER
            else
                Controller.ControllerKey.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        if (controller == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
        }
        // Passing childFragmentManager places the controller's fragments inside this fragment's
        // own container.
        controller!!.attachTo(
            R.id.fragment_project_container,
            openingMode,
            childFragmentManager
        )
        // From here on, navigation, search and sort callbacks reach this fragment until onDetach
        // unregisters it.
        controller!!.registerListener(this)
    }

    /**Called when the View is created in the layout**/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_project, container, false)
        bindViewContainer(view, savedInstanceState)
        runWithViewContent {
                // BACK and DELETE are always put into the button map by onCreate2, so they are
                // looked up directly; SORT and SEARCH exist only when the controller has those
                // actions, hence the safe calls below.
                getBottomButton(AppProjectController.Action.BACK).setOnClickListener {
                    controller!!.goBack()
                }
                getBottomButton(AppProjectController.Action.DELETE).setOnClickListener {
                    controller!!.confirmDeleteAll()
                }
                bottomButtons.buttons[AppProjectController.Action.SORT]?.setOnClickListener { showSortDialog() }
                bottomButtons.buttons[AppProjectController.Action.SEARCH]?.setOnClickListener {
                    // The SEARCH button hands the loader's current item to the controller; both
                    // the loader and current() are expected to be non-null here.
                    controller!!.onOriginNavigated(controller!!.state.loader!!.current()!!)
                }
                // In drawer mode the title and back icon are set once here; in other modes
                // onNavigationItemChanged sets them from the hierarchy.
                if (getDisplayMode(this@ProjectFragment) == BaseFragment.OpeningMode.DRAWER) {
                    applyTitle(ScreenHelpers.getScreenString(this, R.string.projects))
                    applyBehavior(HomeIconType.BACK)
                }
            }
        runWhenLaidOut {
            // Put the project list back on the navigation when it allows it, otherwise go back
            val loader = controller!!.state.loader!!
            // The argument tells tryPop whether the fragment is being restored from saved state;
            // either branch then ends with the search form collapsed.
            if (loader.tryPop(savedInstanceState != null)) {
                controller!!.state.loader?.push(
                    ProjectNavigationItem(
                        ProjectNavigationItem.Type.PROJECT_LIST
                    )
                )
            } else {
                controller!!.goBack()
            }
            search.collapse()
        }
        return view
    }

    override fun onDetach() {
        // Unregistering comes before clearing the field, because unregistering needs the
        // controller and any later callback would fail on controller!!.
        controller!!.unregisterListener(this)
        controller = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // A sort dialog that is still shown (found by the tag that showSortDialog uses) is given
        // this fragment as its listener again; the nullable cast yields null when no such dialog
        // exists.
        val dialog = childFragmentManager.findFragmentByTag(DialogKey.SORT.name) as ListDialog?
        dialog?.setListener(this)
    }

    override fun refresh(vararg refreshables: RefreshTarget) {
        // Only refreshes that concern PROJECTS clear the search inputs; other targets leave the
        // screen as it is.
        if (RefreshHelper.isRefreshNeeded(RefreshTarget.PROJECTS, false, *refreshables)) {
            runWithViewContent(ClearSearchInputs(this))
        }
    }

    override fun isDismissible(): Boolean = false

    /**
     * With enabled true, each of DELETE, SEARCH and SORT is disabled; with false, each is reset by
     * the controller. Without a SEARCH action neither the form nor the buttons change, but the
     * keyboard is still hidden.
     */
    fun setSearchEnabled(enabled: Boolean) {
        runWithViewContent {
            //Hide or show the fields of the search form
            if (controller!!.hasAction(AppProjectController.Action.SEARCH)) {
                search.setVisible(enabled, AnimationSpeed.ANIMATE)

                //Disable or enable bottom actions depending on the state of the search view
                for (action in BOTTOM_BUTTON_TYPES) {
                    if (enabled) {
                        controller!!.setActionEnabled(action!!, false)
                    } else {
                        controller!!.resetAction(action!!)
                    }
                }
            }
        }

        //Make sure the keyboard is hidden
        BackgroundStyler.hideKeyboard(requireActivity().currentFocus)
    }

    // Project navigation listener
    override fun onNavigationItemChanged(newItem: Any, newTransition: NavigationTransition) {
        // Returns quietly when there is no controller or loader, for example after onDetach has
        // cleared the controller.
        val navItem = newItem as ProjectNavigationItem
        val stateLoader = controller?.state?.loader ?: return
        val context: Context = requireContext()

        //Update the title and the back behaviour from the navigation hierarchy
        val itemTitle = ItemTitle(this)
        val color = ViewUtils.getColor(
            context,
            R.color.button_themable_default_top_color
        )
        // Breadcrumb example: for the hierarchy A, B, C the title becomes "A/B/C". Spans cover
        // only "A" and "B", each holding an ItemCopier of its item, so tapping one navigates to
        // that level; "C" is the current level and gets no span.
        val title = SpannableStringBuilder()
        val size = stateLoader.hierarchy.size
        for (i in 0 until size) {
            if (title.isNotEmpty()) {
                title.append("/")
            }
            val start = title.length
            val hierarchyItem = stateLoader.hierarchy[i]
            title.append(itemTitle(hierarchyItem))
            // Every level except the last one can be clicked to navigate back to it
            if (i < stateLoader.hierarchy.size - 1) {
                title.setSpan(
                    NavigationClickSpan(controller!!, ItemCopier(hierarchyItem), color, color),
                    start,
                    title.length,
                    0
                )
            }
        }
        applyTitle(title)
        // In normal mode the back icon is shown when the loader can go back, otherwise the drawer
        // icon; in the drawer the back icon is always shown.
        applyBehavior(
            if (stateLoader.canGoBack() || openingMode != BaseFragment.OpeningMode.NORMAL) HomeIconType.BACK else HomeIconType.DRAWER
        )

        //Enable the search only when the navigation item is a search result
        setSearchEnabled(navItem.type === ProjectNavigationItem.Type.SEARCH_RESULT)
    }

    override fun onNavigationItemSelected(currentItem: Any) {
        val navItem = currentItem as ProjectNavigationItem
        // Selection handling runs only through runWithViewContent, on the screen's content.
        runWithViewContent(NavigationSelect(this, navItem))
    }

    override fun refreshProjects() {
        // Showing the search form also disables the bottom actions and hides the keyboard, through
        // setSearchEnabled.
        runWithViewContent { setSearchVisible(this@ProjectFragment, true) }
    }

    override fun isSearchVisible(): Boolean {
        // Answers from SearchVisibility when the view is available, otherwise from
        // ViewUnavailable.
        return runIfViewAvailable(ViewUnavailable, SearchVisibility(this))
    }

    override fun isSearchActive(): Boolean {
        // Uses exactly the same check as isSearchVisible.
        return runIfViewAvailable(ViewUnavailable, SearchVisibility(this))
    }

    override fun onSearchReset() {
        runWithViewContent {
            // Only disables the search view; its inputs are cleared elsewhere, through
            // ClearSearchInputs or ResetSearch.
            search.setEnabled(false)
        }
    }

    override fun onSortingSelected(sorting: String) {
        // The dialog returns a label, so each enum value's label is compared with it. The first
        // match's ordinal is stored under "PROJECT_SORTING", and no match falls back to
        // SortingDefaults.DEFAULT_SORTING. Because the ordinal is stored, reordering
        // ProjectSorting changes the meaning of saved values.
        PreferencesStore.putInt(
            requireContext(),
            "PROJECT_SORTING",
            Arrays
                .stream(ProjectSorting.values())
                .filter { candidate: ProjectSorting -> sorting == getSortingLabel(candidate) }
                .findFirst()
                .orElse(SortingDefaults.DEFAULT_SORTING)!!
                .ordinal
        )
        // The cached project sorting is dropped before the PROJECTS refresh is requested; this
        // order is kept here.
        ItemSorting.invalidateProjectSorting()
        controllerProvider!!.refresh(RefreshTarget.PROJECTS)
    }

    override fun showSortDialog() {
        // Below STARTED the request is ignored and no dialog appears.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val dialogKey = DialogKey.SORT
        // trim with it <= ' ' strips leading and trailing spaces and control characters from the
        // title.
        val title = getString(R.string.sort).trim { it <= ' ' }
        val okLabel = getString(R.string.validate)
        // Options are listed in enum order using the same labels that onSortingSelected compares
        // against, so a chosen option maps back to its enum value.
        val sortingOptions: MutableList<String?> = Lists.newArrayListWithCapacity(ProjectSorting.values().size)
        for (listSorting in ProjectSorting.values()) {
            sortingOptions.add(getSortingLabel(listSorting))
        }
        // The sorting in effect now is preselected in the dialog.
        val selectedItem = getSortingLabel(ItemSorting.projectSorting())
        ListDialog.newInstance(
            dialogKey, false, title, okLabel,
            sortingOptions, selectedItem
        ).let { dialog: ListDialog ->
            dialog.setListener(this)
            // Shown under the SORT key name, the tag that onStart looks up to restore the
            // listener.
            dialog.show(childFragmentManager, dialogKey.name)
        }
    }

    /**
     * Each of the six listed values has its own string; any other value throws. showSortDialog and
     * onSortingSelected call this for every ProjectSorting value, so each value needs a branch
     * here.
     */
    fun getSortingLabel(sorting: ProjectSorting): String {
        return when (sorting) {
            ProjectSorting.CREATION_DATE -> getString(R.string.sort_by_date)
            ProjectSorting.CREATION_DATE_INVERSED -> getString(R.string.sort_by_date_inversed)
            ProjectSorting.NAME -> getString(R.string.sort_by_name)
            ProjectSorting.NAME_INVERSED -> getString(R.string.sort_by_name_inversed)
            ProjectSorting.LIST_PRICE -> getString(R.string.sort_by_price)
            ProjectSorting.LIST_PRICE_INVERSED -> getString(R.string.sort_by_price_inversed)
            else -> throw IllegalArgumentException("Unsupported sorting : $sorting")
        }
    }

    /**Project screen controller**/
    inner class ProjectScreen(root: View, val search: ProjectSearchController) :
        ScreenBase(root) {
        /**
         * Assigned at the end of onCreate2; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var bottomButtons: BottomButtons<AppProjectController.Action>

        override fun onCreate2(savedInstanceState: Bundle?) {
            val resources = resources
            // Tells search.bind whether the screen is opened in the drawer.
            val withDrawer = getDisplayMode(this@ProjectFragment) === BaseFragment.OpeningMode.DRAWER

            //Initialize the search controller with the fields to display
            var fieldIdentifier: Long = 0
            search.searchFieldsToDisplay.add(
                ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, fieldIdentifier++, SearchField.NAME)
            )
            search.searchFieldsToDisplay.add(
                ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, fieldIdentifier++, SearchField.PRICE)
            )
            if (resources.getBoolean(R.bool.enable_project_customer_field)) {
                search.searchFieldsToDisplay.add(
                    ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, fieldIdentifier++, SearchField.CUSTOMER)
                )
                search.searchFieldsToDisplay.add(
                    ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, fieldIdentifier++, SearchField.USER_LOGIN)
                )
            }
            if (resources.getBoolean(R.bool.enable_project_tags)) {
                search.searchFieldsToDisplay.add(
                    ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, fieldIdentifier++, SearchField.CUSTOM_TAGS)
                )
            }
            // Binds the form to the controller's search state. Of the two callbacks, one calls
            // resetSearch and the other clears the ProjectSearch and collapses the form.
            search.bind(
                controller!!.state.search!!,
                controller!!,
                withDrawer,
                false,
                {
                    resetSearch(this@ProjectFragment)
                }
            ) {
                // Clear the search object and collapse it
                (controller!!.state!!.search as ProjectSearch).reset()
                search.collapse()
            }

            //Restore the search, then build the bottom buttons and spacer depending on the orientation
            search.restore(savedInstanceState)
            val bottomButtonViews: MutableMap<AppProjectController.Action, View?> = HashMap()
            val buttonsParent = findView(R.id.fragment_project_bottom_buttons) as LinearLayout
            val inflater = LayoutInflater.from(context)
            // weightSum is 12 in landscape when the targeted controller is PROJECTS_IN_ACTIVITY,
            // and 6 in every other case.
            val weightSum: Int = if (isLandscape) {
                if (targetedController!! == Controller.ControllerKey.PROJECTS_IN_ACTIVITY) 12 else 6
            } else {
                6
            }
            // Reserved weight counts the buttons: BACK 1, DELETE 2, and 1 each for SORT and SEARCH
            // when present. With all four it is 5, so the spacer gets 6-5=1 in portrait or 12-5=7
            // in landscape activity mode; with only BACK and DELETE it gets 6-3=3.
            var reservedWeight = 0
            buttonsParent.weightSum = weightSum.toFloat()
            reservedWeight++
            bottomButtonViews[AppProjectController.Action.BACK] = findView(R.id.fragment_project_back_button)
            reservedWeight += 2
            // DELETE is the only button created with isBack true, which becomes startButton in
            // applyRoundedStyle.
            bottomButtonViews[AppProjectController.Action.DELETE] = createBottomButton(
                this@ProjectFragment, inflater,
                buttonsParent,
                true,
                false,
                AppProjectController.Action.DELETE
            )
            if (controller!!.hasAction(AppProjectController.Action.SORT)) {
                reservedWeight++
                bottomButtonViews[AppProjectController.Action.SORT] = createBottomButton(
                    this@ProjectFragment, inflater,
                    buttonsParent,
                    false,
                    false,
                    AppProjectController.Action.SORT
                )
            }
            if (controller!!.hasAction(AppProjectController.Action.SEARCH)) {
                reservedWeight++
                bottomButtonViews[AppProjectController.Action.SEARCH] = createBottomButton(
                    this@ProjectFragment, inflater,
                    buttonsParent,
                    false,
                    true,
                    AppProjectController.Action.SEARCH
                )
            }
            // The map holds only the buttons created above, so lookups for a missing SORT or
            // SEARCH return null.
            bottomButtons = BottomButtons(
                buttonsParent,
                AnimationType.FROM_SIDE_VERTICAL,
                AnimationType.TO_THE_BOTTOM,
                bottomButtonViews
            )
            val spacer = buttonsParent.findViewById<View>(R.id.fragment_project_buttons_spacer)
            val spacerParams = spacer.layoutParams as LinearLayout.LayoutParams
            // The spacer takes whatever weight the buttons leave over, so the row always adds up
            // to weightSum.
            spacerParams.weight = (weightSum - reservedWeight).toFloat()
        }

        override fun onStart2() {
            // Empties the search; the fields added in onCreate2 stay.
            search.reset()
        }

        /**
         * Callers use this only for BACK and DELETE, which onCreate2 always registers.
         */
        fun getBottomButton(button: AppProjectController.Action): View {
            return bottomButtons.getButton(button)
        }

        fun setBottomButtonEnabled(button: AppProjectController.Action, enabled: Boolean) {
            bottomButtons.setEnabled(button, enabled)
        }
    }

    inner class ProjectSearchController(root: View) :
        SearchController(root) {
        /**
         * Filled once in onCreate2; reset clears neither this list nor the fields in it.
         */
        val searchFieldsToDisplay: MutableList<ProjectField> = ArrayList()
        /**
         * Rebuilt from scratch on each onSearchInputsChanged call.
         */
        val searchFieldsAsProjectInputs: MutableMap<SearchInputs.InputType, EditText> = HashMap()
        override fun getFieldTitle(context: Context, item: Field): String {
            // Each of the five SearchField values returns its string; a null predefined value
            // falls through to the exception.
            when (item.predefined as SearchField?) {
                SearchField.CUSTOMER -> return ScreenHelpers.getScreenString(this, R.string.customer)
                SearchField.CUSTOM_TAGS -> return ScreenHelpers.getScreenString(this, R.string.keyword)
                SearchField.NAME -> return ScreenHelpers.getScreenString(this, R.string.name)
                SearchField.PRICE -> return ScreenHelpers.getScreenString(this, R.string.price)
                SearchField.USER_LOGIN -> return ScreenHelpers.getScreenString(this, R.string.seller)
                null -> {}
            }
            throw IllegalArgumentException("Unknown search field : " + item.predefined as SearchField?)
        }

        override fun getFieldSubtitle(context: Context, item: Field): String {
            return ""
        }

        override fun getFieldHint(context: Context, item: Field): String {
            return ""
        }

        override fun getFieldViewType(item: Field, forReceiver: Boolean): Int {
            // Both the view type and the item type use 2 for receiver views and 1 otherwise.
            return if (forReceiver) 2 else 1
        }

        override fun getFieldItemType(item: Field, forReceiver: Boolean): Int {
            // MINMAX fields such as PRICE also get item type 2, even when they are not for the
            // receiver.
            return if (forReceiver || item.searchType === FieldSearchType.MINMAX) 2 else 1
        }

        override fun getSearchFields(): List<ProjectField> {
            return searchFieldsToDisplay
        }

        override fun getExtraFields(): List<ProjectField> {
            return emptyList()
        }

        override fun isEditable(): Boolean {
            return true
        }

        override fun isCollapsible(): Boolean {
            return false
        }

        override fun getFieldTooltip(context: Context, item: Field): String {
            // Only PRICE has a tooltip; the other fields return an empty string and null throws.
            when (item.predefined as SearchField?) {
                SearchField.NAME, SearchField.CUSTOM_TAGS, SearchField.CUSTOMER, SearchField.USER_LOGIN -> return ""
                SearchField.PRICE -> return ScreenHelpers.getScreenString(this, R.string.price)
                null -> {}
            }
            throw IllegalArgumentException("Unknown search field : " + item.predefined as SearchField?)
        }

        /**
         * Inputs shown on screen are cleared before the mapping is rebuilt.
         */
        override fun onSearchInputsChanged(items: Map<Field, Array<EditText>>) {
            // Clear the previous search request from the screen
            clearSearchInputs(this@ProjectFragment)

            // Now we must redistribute the input field in project specific mappings
            searchFieldsAsProjectInputs.clear()
            // Only the first EditText of each field is kept. PRICE gets no InputType entry, and a
            // repeated field overwrites the earlier one.
            for ((key, value) in items.entries) {
                when (key.predefined as SearchField?) {
                    SearchField.NAME -> searchFieldsAsProjectInputs[SearchInputs.InputType.NAME] = value[0]
                    SearchField.PRICE -> {}
                    SearchField.CUSTOMER -> searchFieldsAsProjectInputs[SearchInputs.InputType.CUSTOMER] = value[0]
                    SearchField.CUSTOM_TAGS -> searchFieldsAsProjectInputs[SearchInputs.InputType.TAGS] = value[0]
                    SearchField.USER_LOGIN -> searchFieldsAsProjectInputs[SearchInputs.InputType.LOGIN] = value[0]
                    null -> {}
                }
            }
        }

        /**
         * The input mapping is emptied along with the base state; the declared fields stay.
         */
        override fun reset() {
            super.reset()
            // Cleared after the base reset; the declared fields remain.
            searchFieldsAsProjectInputs.clear()
        }
    }

    fun applyRoundedStyle(view: View, startButton: Boolean) {
        // The corner radius comes from button_rounded_radius; only the startButton flag varies
        // between calls, and the other three flags are always false.
        BackgroundStyler.applyStyle(
            view, resources.getDimensionPixelSize(R.dimen.button_rounded_radius),
            startButton,
            false,
            false,
            false
        )
    }

    companion object {
        // Factory
        fun newInstance(targetedController: Controller.ControllerKey): ProjectFragment {
            // PROJECTS_IN_ACTIVITY opens the fragment in NORMAL mode and any other key opens it in
            // DRAWER mode; the key itself is stored as well.
            val fragment = ProjectFragment()

            // Save the right opening mode for the created instance
            val arguments = Bundle()
            BaseFragment.putOpeningArgs(
                arguments,
                if (targetedController === Controller.ControllerKey.PROJECTS_IN_ACTIVITY) BaseFragment.OpeningMode.NORMAL else BaseFragment.OpeningMode.DRAWER,
                targetedController
            )
            fragment.arguments = arguments
            return fragment
        }

        fun resetSearch(fragmentBase: ProjectFragment) {
            fragmentBase.runWithViewContent(ResetSearch(fragmentBase))
        }

        fun getController(base: ProjectFragment): AppController {
            // Throws on the !! when no controller provider is set.
            return base.controllerProvider!!
        }

        fun getSearchView(base: ProjectFragment): DialogHelper? {
            return base.stateTracker
        }

        fun getDisplayMode(baseFragment: ProjectFragment): BaseFragment.OpeningMode? {
            return baseFragment.openingMode
        }

        fun clearSearchInputs(baseFragment: ProjectFragment) {
            baseFragment.runWithViewContent(ClearSearchInputs(baseFragment))
        }

        fun setSearchVisible(fragment: ProjectFragment, visible: Boolean) {
            // Just forwards to setSearchEnabled, so the bottom actions and the keyboard are
            // affected too.
            fragment.setSearchEnabled(visible)
        }

        fun createBottomButton(
            fragment: ProjectFragment,
            inflater: LayoutInflater,
            buttonContainer: ViewGroup,
            isBack: Boolean,
            lastButton: Boolean,
            buttonType: AppProjectController.Action
        ): View {
            // Inflated without attaching and then added explicitly, so buttons are appended in
            // creation order: DELETE, then SORT, then SEARCH.
            val layoutParams = inflater.inflate(
                R.layout.item_bottom_menu_icon,
                buttonContainer,
                false
            ) as TalrerelImageButton
            buttonContainer.addView(layoutParams)
            // Buttons overlap their right neighbour by 3dp, except the last one
            (layoutParams.layoutParams as LinearLayout.LayoutParams).rightMargin =
                if (lastButton) 0 else -TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    fragment.requireContext().resources.displayMetrics
                ).toInt()
            fragment.applyRoundedStyle(layoutParams, isBack)
            // Only SORT, DELETE and SEARCH have icons; BACK or any other action throws.
            when (buttonType) {
                AppProjectController.Action.SORT -> layoutParams.setImageResource(R.drawable.ic_action_sort)
                AppProjectController.Action.DELETE -> layoutParams.setImageResource(R.drawable.ic_action_delete)
                AppProjectController.Action.SEARCH -> layoutParams.setImageResource(R.drawable.ic_action_search)
                else -> throw IllegalArgumentException("Unsupported button type : $buttonType")
            }
            return layoutParams
        }
    }
}
