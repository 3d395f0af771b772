/*
 * Builds the project menu fragment, which serves both creating and editing a project. It reads the
 * app's current project state and sorts it into a MenuType. It then fills a grid with buttons
 * chosen by that type, by whether the project can be edited and by a resource flag. onAttach
 * fetches the project controller first. onCreateView then binds the ViewHolder, fills the inputs,
 * starts a tag suggestion task and adds buttons and spacers in a fixed order. The ViewHolder holds
 * the button references and a grid cursor (columnCount, rowIndex, columnIndex) that wrapIfFull
 * moves to new rows. The small helper methods each run a callback object against the bound view
 * content.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.gridlayout.widget.GridLayout
import app.ui.visualization.callbacks.CatalogTitleView
import app.ui.visualization.callbacks.ClearFocusLambda
import app.ui.visualization.callbacks.FocusLossListener
import app.ui.visualization.callbacks.AddSeparatorLambda
import app.ui.visualization.callbacks.InflateButtonLambda
import app.ui.visualization.callbacks.ProjectEditCallback
import app.ui.visualization.callbacks.AddRecapFragmentLambda
import app.ui.visualization.callbacks.SaveProjectLambda
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import app.project.ui.addInputs
import app.project.ui.InputType
import app.project.ui.SuggestionType
import app.project.ui.TagsLoaderTask
import app.project.ui.BackgroundStyler
import app.project.ui.ViewUtils
import app.ui.showcase.ScreenBase
import app.analytics2.AppController
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.layouts.TalrerelGridLayout
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import unnamed.MenuAction
import unnamed.MenuActions

/**
 * Fragment whose view state lives in the nested ViewHolder, so each view-touching step goes
 * through runWithViewContent or viewContainer.content once bindViewContainer has run.
 */
class ToolProjectMenu : BaseFragment<ToolProjectMenu.ViewHolder>() {
    /** The project state that the app holds now: after a duplicate, the copy's. */
    internal val projectModel get() = AppController.instance().projectState!!
    /**
     * Computed once, on the first read, from the project held at that moment; a later change to
     * the app's project state does not change the menu type of this fragment instance.
     */
    internal val menuType by lazy { MenuType.fromProject(projectModel.project) }
    /**
     * Assigned only in onAttach, so it is null until the fragment is attached.
     */
    var appProjectController: AppProjectController? = null
        private set

    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looked up by key from the controller provider, which must be set before attach, or the
        // !! throws.
        appProjectController = controllerProvider!!.getController(
            Controller.ControllerKey.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        if (appProjectController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement AppProjectController")
        }
        // Runs on every attach, before onCreateView, handing the controller this fragment's
        // opening mode and child fragment manager.
        appProjectController!!.attach(openingMode, childFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Used only by EDITION_ROOM, both for the column count and for whether the new and reset
        // buttons are added.
        val projectCaptured = projectModel.canEditProject()
        // Sets the grid width per menu type. For example, a room project that cannot be edited
        // gets 1 column, so its duplicate and delete buttons each sit alone in a row; an editable
        // one gets 2. Some last buttons are given this value as their column span so they take the
        // full width.
        val projectSize: Int = when (menuType) {
            MenuType.CREATION -> 1
            MenuType.EDITION_CAPTURE, MenuType.EDITION_WHITEPAGE -> 2
            MenuType.EDITION_ROOM -> if (projectCaptured) 2 else 1
            else -> throw IllegalArgumentException("Unsuported menu type : $menuType")
        }
        val root = inflater.inflate(R.layout.fragment_project_menu_base, container, false)
        // Must come before runWithViewContent, which runs the block below with the ViewHolder as
        // receiver.
        bindViewContainer(root, savedInstanceState)
        runWithViewContent {
            val menu: ViewHolder = this
            menu.menuContainer.columnCount = projectSize
            val title = if (menuType.isEdition) getString(R.string.edit) else ScreenHelpers.getScreenString(menu, R.string.create_project)
            // Expansion follows whether the menu sits at the bottom; the false passed here and to
            // setTitle is the same flag for both calls.
            menu.inputs.setExpanded(menu.menuAtBottom, false)
            menu.inputs.setTitle(title, false)
            var projectName = projectModel.project.name()
            // An empty name is replaced only in the text shown in the NAME field; the project's
            // own name is not changed here.
            if (projectName.isEmpty()) {
                projectName = ScreenHelpers.getScreenString(menu, R.string.my_project)
            }
            val project = projectModel.project
            // Fills menu.editTexts, keyed by InputType, with EditTexts placed in
            // topInputsContainer; the fourth argument is true only for CREATION. The ?. on the
            // next line does nothing if no NAME input was added.
            addInputs(
                project,
                menu.editTexts,
                menu.topInputsContainer,
                !menuType.isEdition,
                FocusLossListener(this@ToolProjectMenu)
            )
            menu.editTexts[InputType.NAME]?.setText(projectName)
            // Started after the inputs exist, because the task is given the same editTexts map; it
            // is registered under the TAGS_SUGGESTIONS key of stateTracker.
            stateTracker.execute(
                SuggestionType.TAGS_SUGGESTIONS,
                TagsLoaderTask(
                    menu.context,
                    projectModel.project,
                    menu.editTexts,
                    controllerProvider!!
                )
            )

            //Menu Initialization
            menu.columnCount = projectSize
            // The cursor restarts at the top-left for each new view, so positions left over from
            // an earlier view are not reused.
            menu.rowIndex = 0
            menu.columnIndex = 0
            // MenuAction picks its click action from the given id
            when (menuType) {
                MenuType.CREATION -> {
                    menu.saveButton = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_add,
                        R.string.save,
                        projectSize,
                        false
                    )
                    menu.saveButton.setOnClickListener(MenuAction(2, this@ToolProjectMenu))
                }
                // Capture editing puts verticality and mask buttons with a spacer between them;
                // with the flag set it adds lines, another spacer and a full-width erase button.
                MenuType.EDITION_CAPTURE -> {
                    menu.verticalityView = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_verticality,
                        R.string.correct_verticality,
                        1,
                        false
                    )
                    menu.verticalityView.setOnClickListener(MenuActions.VERTICALITY)
                    addGridSpacer(menu.menuContainer)
                    menu.drawingEditor = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_mask,
                        R.string.draw_mask,
                        1,
                        false
                    )
                    menu.drawingEditor.setOnClickListener(MenuActions.DRAW_MASK_CAPTURE)
                    // When this flag is false, eraseView stays null and the mask check further
                    // down is skipped.
                    if (menu.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        menu.linesView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_lines,
                            R.string.draw_lines,
                            1,
                            false
                        )
                        menu.linesView.setOnClickListener(MenuActions.DRAW_LINES_CAPTURE)
                        addGridSpacer(menu.menuContainer)
                        menu.eraseView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_eraser,
                            R.string.erase,
                            projectSize,
                            false
                        )
                        menu.eraseView!!.setOnClickListener(MenuActions.ERASE_CAPTURE)
                    }
                }
                // Whitepage editing always adds duplicate, delete and change picture. The mask
                // button's click action is DRAW_MASK when the flag is set and DRAW_MASK_SIMPLE
                // when it is not.
                MenuType.EDITION_WHITEPAGE -> {
                    menu.duplicateView = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_duplicate,
                        R.string.duplicate,
                        1,
                        false
                    )
                    menu.duplicateView.setOnClickListener(MenuAction(0, this@ToolProjectMenu))
                    menu.deleteButton = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_delete,
                        R.string.delete,
                        1,
                        false
                    )
                    menu.deleteButton.setOnClickListener(MenuAction(1, this@ToolProjectMenu))
                    addGridSpacer(menu.menuContainer)
                    menu.changePictureView = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_whitepage,
                        R.string.change_picture,
                        1,
                        false
                    )
                    menu.changePictureView.setOnClickListener(MenuActions.CHANGE_PICTURE)
                    if (menu.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        addGridSpacer(menu.menuContainer)
                        menu.drawingEditor = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1,
                            false
                        )
                        menu.drawingEditor.setOnClickListener(MenuActions.DRAW_MASK)
                        menu.linesView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_lines,
                            R.string.draw_lines,
                            1,
                            false
                        )
                        menu.linesView.setOnClickListener(MenuActions.DRAW_LINES)
                        addGridSpacer(menu.menuContainer)
                        menu.eraseView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_eraser,
                            R.string.erase,
                            projectSize,
                            false
                        )
                        menu.eraseView!!.setOnClickListener(MenuActions.ERASE)
                    } else {
                        menu.drawingEditor = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1,
                            false
                        )
                        menu.drawingEditor.setOnClickListener(MenuActions.DRAW_MASK_SIMPLE)
                    }
                }
                // Room editing adds new and reset only for an editable project. Otherwise
                // newButtonView and resetView stay uninitialized, and reading them throws
                // UninitializedPropertyAccessException. An editable room yields new, duplicate,
                // spacer, reset and delete in 2 columns.
                MenuType.EDITION_ROOM -> {
                    if (projectCaptured) {
                        menu.newButtonView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_add,
                            R.string.new_word,
                            1,
                            false
                        )
                        menu.newButtonView.setOnClickListener(MenuAction(3, this@ToolProjectMenu))
                    }
                    menu.duplicateView = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_duplicate,
                        R.string.duplicate,
                        1,
                        false
                    )
                    menu.duplicateView.setOnClickListener(MenuAction(4, this@ToolProjectMenu))
                    if (projectCaptured) {
                        addGridSpacer(menu.menuContainer)
                        menu.resetView = createMenuButton(
                            inflater,
                            menu.menuContainer,
                            R.drawable.ic_action_reset,
                            R.string.empty,
                            1,
                            false
                        )
                        menu.resetView.setOnClickListener(MenuAction(5, this@ToolProjectMenu))
                    }
                    menu.deleteButton = createMenuButton(
                        inflater,
                        menu.menuContainer,
                        R.drawable.ic_action_delete,
                        R.string.delete,
                        1,
                        false
                    )
                    menu.deleteButton.setOnClickListener(MenuAction(6, this@ToolProjectMenu))
                }
            }
            // The erase button is enabled only when the current base capture's mask is valid. If
            // there is no current capture, the button keeps whatever state it was inflated with.
            menu.eraseView?.let {
                val currentCapture = projectModel.project.environment().currentBaseCapture()
                currentCapture?.let { baseCapture: BaseCapture ->
                    val mask = baseCapture.mask()
                    it.isEnabled = mask.isValid
                }
            }
            // Runs last, once every menu button is in place.
            commitChildTransaction(AddRecapFragmentLambda)
        }
        return root
    }

    public override fun onDetach() {
        super.onDetach()
    }

    override fun onStop() {
        // Focus is cleared through the view content before the keyboard of the activity's focused
        // view is hidden, and both happen before super.onStop.
        runWithViewContent(ClearFocusLambda)
        BackgroundStyler.hideKeyboard(requireActivity().currentFocus)
        super.onStop()
    }

    internal fun addGridSpacer(layout: GridLayout) {
        runWithViewContent(AddSeparatorLambda(layout))
    }

    internal fun clearMenu() {
        runWithViewContent(ClearFocusLambda)
    }

    /**
     * Unlike the other helpers, this invokes the lambda directly on viewContainer.content, so it
     * must run after bindViewContainer or the !! throws. The result is cast to TalrerelButton,
     * since callers store it as one.
     */
    internal fun createMenuButton(
        inflater: LayoutInflater,
        layout: GridLayout,
        icon: Int,
        text: Int,
        columnSpan: Int,
        forceWrap: Boolean
    ): TalrerelButton {
        return InflateButtonLambda(columnSpan, forceWrap, inflater, layout, text, icon)(viewContainer.content!!) as TalrerelButton
    }

    /**
     * The given source is passed on to SaveProjectLambda along with this fragment.
     */
    internal fun addSourceSection(source: ProjectSource) {
        runWithViewContent(SaveProjectLambda(this, source))
    }

    /**
     * Runs ProjectEditCallback against the bound view content, passing this fragment so it can
     * reach projectModel and the menu helpers.
     */
    internal fun updateMenu() {
        runWithViewContent(ProjectEditCallback(this))
    }

    /**
     * Holds the views of one created view; the fragment and its callbacks reach buttons and the
     * grid cursor through it.
     */
    class ViewHolder(root: View) : ScreenBase(root) {
        val inputs by lazy { CatalogTitleView(findView(R.id.fragment_project_menu_title)) }
        /**
         * Keyed by InputType, so each input type has at most one EditText; filled by addInputs in
         * onCreateView.
         */
        val editTexts = HashMap<InputType, EditText>()

        lateinit var saveButton: View
        lateinit var deleteButton: TalrerelButton
        lateinit var linesView: View
        lateinit var drawingEditor: View
        /**
         * Nullable rather than lateinit because it is created only when the resource flag is set.
         */
        var eraseView: View? = null
        lateinit var verticalityView: View
        lateinit var changePictureView: View
        lateinit var duplicateView: View
        lateinit var resetView: View
        lateinit var newButtonView: View
        lateinit var menuContainer: TalrerelGridLayout
        /**
         * Grid cursor: columnCount is the row width, and rowIndex and columnIndex mark the next
         * free cell; wrapIfFull moves the cursor to a new row.
         */
        var columnCount = 0
        var rowIndex = 0
        var columnIndex = 0
        lateinit var topInputsContainer: ViewGroup

        override fun onCreate2(savedInstanceState: Bundle?) {
            // A bottom menu fills the parent's width; a side menu uses a fixed width from
            // resources. The height always fills the parent.
            root.layoutParams.width =
                if (menuAtBottom) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelOffset(
                    R.dimen.visualization_project_menu_width
                )
            root.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            menuContainer = findView(R.id.fragment_project_menu_container) as TalrerelGridLayout
            topInputsContainer = findView(R.id.fragment_project_menu_top_inputs) as ViewGroup
            // Darker background at the bottom, transparent at the side, applied to both the grid
            // and the inputs area.
            val backgroundColor = ViewUtils.getColor(
                context,
                if (menuAtBottom) R.color.background_darker else R.color.background_transparent
            )
            menuContainer.setBackgroundColor(backgroundColor)
            topInputsContainer.setBackgroundColor(backgroundColor)
            // The inputs map is emptied before onCreateView fills it, so stale EditText references
            // from a previous view are never reused.
            editTexts.clear()
            inputs.onCreate2(savedInstanceState)
        }

        override fun onStart2() {
            inputs.onStart2()
        }

        fun wrapIfFull(columnsSpan: Int, mustWrap: Boolean) {
            // Since && binds tighter than ||, this wraps when mustWrap is set and the row already
            // has content, or when the span would overflow. With columnCount 2, columnIndex 1 and
            // span 2, 1+2>2 moves to column 0 of the next row. With columnIndex 0 and mustWrap
            // set, nothing changes. The caller must advance columnIndex itself.
            if (columnIndex != 0 && mustWrap || columnIndex + columnsSpan > columnCount) {
                columnIndex = 0
                rowIndex++
            }
        }
    }

    /**
     * Passed to SaveProjectLambda through addSourceSection.
     */
    enum class ProjectSource {
        BASIC,
        DUPLICATE,
        FROM_SCRATCH
    }

    /**
     * isEdition picks the Edit title over the create title and is negated into the addInputs flag.
     */
    enum class MenuType(internal val isEdition: Boolean) {
        CREATION(false), EDITION_CAPTURE(true), EDITION_WHITEPAGE(true), EDITION_ROOM(true);

        companion object {
            fun fromProject(project: Project): MenuType {
                // A project not yet saved for the user always gets CREATION, whatever its
                // environment.
                return if (!project.isSavedForUser) {
                    CREATION
                } else {
                    // matched on the environment type's ordinal
                    when (project.environment().type()?.ordinal) {
                        0, 1 -> EDITION_ROOM
                        3 -> EDITION_CAPTURE
                        4 -> EDITION_WHITEPAGE
                        else -> EDITION_ROOM
                    }
                }
            }
        }
    }
}
