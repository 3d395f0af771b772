/*
 * Decides which control buttons fill the side bars of a TalrerelButtonContainer for a given
 * Mode3d, builds their views, and later opens, closes, replaces or fades them. The build methods
 * call add helpers that all end in addIfAllowed. There, a predicate over boolean resources decides
 * whether a button is wanted, and whether it gets a view or only a key for a submenu. createButton
 * inflates and tints each view and records it in buttons, while the build methods record their
 * groups in buttonGroups. The later operations look up both maps, so a menu must be built before
 * it is changed.
 */
package app.visualization.menu

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.BoolRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import app.analytics2.AppController
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import com.example.app.core.database.cache.CatalogCache
import app.core.settings.ProjectSettings
import app.input.ButtonInput
import app.project.ui.ButtonTextResolver
import app.project.ui.DirectSenderConfig
import app.project.ui.ViewUtils
import app.project.ui.style.Tintable as TintableView
import app.visualization.menu.ControlsMenu.ButtonType.BASIC
import app.visualization.menu.ControlsMenu.ButtonType.ICON
import app.visualization.menu.ControlsMenu.ButtonType.ICON_EMPHASIS
import app.visualization.menu.ControlsMenu.ButtonType.ICON_FOR_TINT
import app.visualization.menu.ControlsMenu.ButtonType.ROUND_BIG_ICON
import app.visualization.menu.ControlsMenu.ButtonType.ROUND_COUNTER
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import core.datalayer.DataCache
import core.datalayer.cached.VersionData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.util.Locale
import kotlin.math.abs

/**
 * Holds the state shared by all build and update methods. The two maps below are filled while
 * menus are built and read by every later lookup, so the same instance must both build and update
 * a given set of bars. It creates views only through createButton and hands ButtonGroups to
 * TalrerelButtonLayout.
 */
class ControlsMenu {

    /** Cached value of the menu background setting, read once from the resources. */
    private var cachedMenuBackground: Boolean? = null

    /** All [ButtonGroup]s for all of the [ControlButton]s, indexed by their [ControlButton]. */
    val buttonGroups = HashMap<ControlButton, ButtonGroup>()

    /** All [MenuButton]s for all of the [ControlButton]s, indexed by their [ControlButton]. */
    val buttons = HashMap<ControlButton, MenuButton>()

    /**
     * Reads configurator_menu_background once per instance and reuses it; getBoolRes also caches
     * the value process-wide. When true, createButton turns ICON_EMPHASIS and ICON_FOR_TINT into
     * plain ICON and switches to the themed tint and text-colour rules.
     */
    private val isBarThemed: (Context) -> Boolean = { context ->
        if (cachedMenuBackground == null) {
            cachedMenuBackground = getBoolRes(context.resources, R.bool.configurator_menu_background)
        }
        cachedMenuBackground!!
    }

    /** The number of lines to be used for the buttons titles */
    private var buttonLines = 2

    /** Background color the button texts are compared with when the bar is not themed. */
    private val themableBackgroundColor: Lazy<Int> = lazy { Color.WHITE }

    /**
     * Decides whether the direct-send button may appear. The style comes from
     * DirectSenderConfig.mode or, while that is still null, from the resource value
     * direct_sender_style_value. The referenced id maps to DISABLED, ENABLED or LINK, and any
     * other id counts as DISABLED. A style other than DISABLED then still depends on the
     * application version ordinal, checked case by case below.
     */
    private fun isDirectSendVisible(context: Context): Boolean {
        var displayStyle = DirectSenderConfig.mode
        if (displayStyle == null) {
            // Read the configured style from the resources
            val value = TypedValue()
            // resolveRefs is true, so value.resourceId holds the id the value finally points to;
            // that id is what the when below compares.
            context.resources.getValue(R.id.direct_sender_style_value, value, true)
            displayStyle = when (value.resourceId) {
                R.id.direct_sender_style_disabled -> DirectSenderConfig.DirectSenderMode.DISABLED
                R.id.direct_sender_style_enabled -> DirectSenderConfig.DirectSenderMode.ENABLED
                R.id.direct_sender_style_link -> DirectSenderConfig.DirectSenderMode.LINK
                else -> DirectSenderConfig.DirectSenderMode.DISABLED
            }
        }
        // Written back on every call, so once a style is resolved the resource branch above is
        // skipped on later calls.
        DirectSenderConfig.mode = displayStyle
        if (displayStyle != DirectSenderConfig.DirectSenderMode.DISABLED) {
            // Depends on the ordinal of the application version
            when (AppController.version().ordinal) {
                // For version ordinal 9 the button needs a direct-send target from the cache.
                // AppController.cache() must be a CatalogCache, as the cast throws otherwise. A
                // null target falls through to return false.
                9 -> if ((AppController.cache() as CatalogCache).directSendTarget() != null) {
                    return true
                }
                // For ordinals 10 and 11 the button needs a non-blank web_form_js_link string; a
                // blank one falls through to return false. Every other ordinal shows the button as
                // soon as the style is not DISABLED.
                10, 11 -> if (ScreenHelpers.getString(context, R.string.web_form_js_link).isNotBlank()) {
                    return true
                }
                else -> return true
            }
        }
        // Reached when the style is DISABLED or when the check for ordinal 9, 10 or 11 failed.
        return false
    }

    /**
     * Offers BOOKMARKS when use_bookmarks is true. Returns true when the button was accepted,
     * whether or not a view was made.
     */
    private fun addBookmarks(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttonToAdd = ControlButton.BOOKMARKS,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_bookmarks) }
        )
    }

    /**
     * Wraps one freshly created button in its own ButtonGroup with no secondary button and appends
     * it to groups. layout must be non-null, as the !! throws otherwise. groupKey lets the group
     * be keyed differently from the button it shows; by default both are the same key.
     */
    private fun addButton(
        layout: TalrerelButtonLayout?,
        groups: MutableList<ButtonGroup>,
        buttonToAdd: ControlButton,
        groupKey: ControlButton = buttonToAdd
    ) {
        groups.add(ButtonGroup(groupKey, createButton(buttonToAdd, layout!!), null))
    }

    /**
     * Named-argument front for addIfAllowed with the same meaning. With layout and groups it
     * creates a view and a group; with only buttons it just records the key; it returns whether
     * shouldAdd accepted the button. buttonTitle, when given, becomes the group key while
     * buttonToAdd stays the visible button.
     */
    private fun addButtonGroup(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        buttonToAdd: ControlButton,
        buttonTitle: ControlButton? = null,
        shouldAdd: (Resources) -> Boolean
    ): Boolean {
        return addIfAllowed(context, layout, groups, buttons, buttonToAdd, buttonTitle, shouldAdd)
    }


    /**
     * Offers CART. goToMainPage forces it in regardless of use_cart. buildEndActions passes its
     * showText flag here, so the general menu always offers the cart, and elsewhere it depends on
     * use_cart.
     */
    private fun addCart(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        goToMainPage: Boolean
    ) {
        val buttonToAdd = ControlButton.CART
        addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = buttonToAdd,
            shouldAdd = { resources ->
                goToMainPage || getBoolRes(resources, R.bool.use_cart)
            }
        )
    }

    /**
     * Offers ADD_FURNITURE when use_furniture is true and returns whether it was accepted.
     */
    private fun addFurniture(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttonToAdd = ControlButton.ADD_FURNITURE,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_furniture) }
        )
    }

    /**
     * Add Poi Configurator and Shades buttons to the side bar
     *
     * @param layout   The side-bar.
     * @param groups   The list of [ButtonGroup] to which we add these buttons.
     * @param buttons  The list of [ControlButton]s to to which we add these buttons.
     */
    private fun addConfigurationButtons(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ) {
        // The four checks run independently in this order: POIC, CONFIGURE_ACCESSORIES,
        // CONFIGURE_SHADES, THEMES. That is also the order of the groups or keys they append, so
        // reordering the calls reorders the bar or submenu.
        this.addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.POIC,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_options) }
        )

        this.addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.CONFIGURE_ACCESSORIES,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_poic) }
        )

        this.addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.CONFIGURE_SHADES,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_shades) }
        )

        this.addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.THEMES,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_themes) }
        )
    }

    /**
     * Adds the configuration buttons either directly to the side bar or inside the configurator menu.
     */
    private fun addConfiguratorButtons(
        context: Context,
        layout: TalrerelButtonLayout,
        groups: MutableList<ButtonGroup>,
        mode: Mode3d
    ) {
        // With configurator_menu_spread_config_buttons set, the configuration buttons go straight
        // into groups as separate buttons. Otherwise they are gathered into a MENU_CONFIGURATOR
        // submenu, which buildMenu reduces to a single button when one entry survives and drops
        // when none does.
        if (isBoolResEnabled(context, R.bool.configurator_menu_spread_config_buttons)) {
            addConfigurationButtons(context, layout, groups)
        } else {
            buildMenu(layout, groups, mode, ControlButton.MENU_CONFIGURATOR, ControlButton.MENU_CONFIGURATOR_OPENED)
        }
    }

    /**
     * Offers DATASHEET when use_datasheet is true.
     */
    private fun addDatasheet(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ) {
        addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            // Datasheet
            buttonToAdd = ControlButton.DATASHEET,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_datasheet) }
        )
    }

    /**
     * Adds direct sending button to the side bar
     */
    private fun addDirectSend(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        goToMainPage: Boolean
    ): Boolean {
        // Offers DIRECT_SEND when isDirectSendVisible allows it and goToMainPage is false; the
        // predicate ignores the Resources it receives. buildEndActions passes true for the general
        // menu, so direct send is offered only in the end-actions menu and the editor row.
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.DIRECT_SEND,
            shouldAdd = { r -> isDirectSendVisible(context) && !goToMainPage }
        )
    }

    /**
     * Offers MULTI_SELECTION when use_multi_selection is true. buildMenu uses the returned flag to
     * set the button's activation from the project settings.
     */
    private fun addMultiSelection(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.MULTI_SELECTION,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_multi_selection) }
        )
    }
    /**
     * Offers PHOTO when use_photo is true.
     */
    private fun addPhoto(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.PHOTO,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_photo) }
        )
    }

    /**
     * Offers PHOTO_SHARE when use_share is true and goToMainPage is false. The flag goes through
     * isBoolResEnabled, which reaches the same cache as getBoolRes.
     */
    private fun addPhotoShare(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        goToMainPage: Boolean
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.PHOTO_SHARE,
            shouldAdd = { r -> isBoolResEnabled(context, R.bool.use_share) && !goToMainPage }
        )
    }

    /**
     * Adds a POI Information button
     *
     * @param layout      The selected Layout to be used for the element
     * @param groups      List of [ButtonGroup]
     * @param buttons     Root list of [ControlButton]
     */
    private fun addDimensions(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        goToMainPage: Boolean
    ): Boolean {
        // Offers POII when standardDimension_data is true and goToMainPage is false.
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.POII,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.standardDimension_data) && !goToMainPage }
        )
    }

    /**
     * Offers PRICE_TOGGLE when use_price_toggle is true; the returned flag lets buildMenu set its
     * activation.
     */
    private fun addPriceToggle(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.PRICE_TOGGLE,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_price_toggle) }
        )
    }

    /**
     * Picks the visible project button by Mode3d ordinal, while buttonTitle always keys the group
     * as PROJECT_EDIT. Ordinal 2 shows PROJECT_CREATE_CAPTURE with a frozen VersionData and
     * PROJECT_CREATE_ROOM otherwise. Ordinal 4 shows PROJECT_EDIT or PROJECT_SAVE from
     * defaultProjectButton. Any other ordinal shows PROJECT_CREATE_ROOM. The button is offered
     * unless goToMainPage is true and the mode is in modesWithoutMenu.
     */
    private fun addProjectButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        mode: Mode3d,
        goToMainPage: Boolean
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd =
                // Mode3d ordinals
                when (mode.ordinal) {
                    // DataCache.instance must be set, as !! throws otherwise, and its VERSION
                    // entry must be a VersionData for the cast.
                    2 -> if ((DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData).isFrozen) {
                            ControlButton.PROJECT_CREATE_CAPTURE
                        } else {
                            ControlButton.PROJECT_CREATE_ROOM
                        }

                    4 -> defaultProjectButton
                    else -> ControlButton.PROJECT_CREATE_ROOM
                },
            buttonTitle = ControlButton.PROJECT_EDIT,
            shouldAdd = { !goToMainPage || !modesWithoutMenu.contains(mode) }
        )
    }

    /**
     * Offers RESET, or RESET_AR in AR mode; both carry ButtonInput.RESET. It is offered only when
     * goToMainPage is false.
     */
    private fun addReset(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null,
        mode: Mode3d,
        goToMainPage: Boolean
    ): Boolean {
        return addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
           buttonToAdd = if (mode == Mode3d.AR) ControlButton.RESET_AR else ControlButton.RESET,
            shouldAdd = { !goToMainPage }
        )
    }

    /**
     * Adds the camera control chosen by Mode3d ordinal. Ordinal 4 adds SWITCH_AR with no resource
     * check. Ordinals 2 and 6 add SWITCH_360 when enable_3d is set. Ordinal 10 builds the
     * CAMERA_MODES submenu, and any other ordinal adds nothing.
     */
    private fun addCameraButtons(
        context: Context,
        layout: TalrerelButtonLayout,
        groups: MutableList<ButtonGroup>,
        modeForMenu: Mode3d
    ) {
        // Mode3d ordinals
        when (modeForMenu.ordinal) {
            4 -> {
                addButton(layout = layout, groups = groups, buttonToAdd = ControlButton.SWITCH_AR)
            }
            2, 6 -> {
                addButtonGroup(
                    context = context,
                    buttonToAdd = ControlButton.SWITCH_360,
                    shouldAdd = { isBoolResEnabled(context, R.bool.enable_3d) },
                    layout = layout,
                    groups = groups
                )

            }
            // Depending on how many camera modes are allowed, buildMenu may add nothing here, a
            // single plain button, or a full group.
            10 -> buildMenu(
                layout = layout,
                groups = groups,
                mode = modeForMenu,
                constructor = ControlButton.CAMERA_MODES,
                opened = ControlButton.CAMERA_MODES_OPENED
            )
        }
    }


    /**
     * Adds a video button
     *
     * @param layout  The selected side-bar.
     * @param groups  The list of [ButtonGroup] to which we add these buttons.
     * @param buttons The list of [ControlButton]s to to which we add these buttons.
     */
    private fun addVideos(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ) {
        addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttonToAdd = ControlButton.VIDEOS,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_videos) }
        )
    }

    /**
     * Adds a website link
     *
     * @param layout  The selected side-bar.
     * @param groups  The list of [ButtonGroup] to which we add these buttons.
     * @param buttons Root list of [ControlButton].
     */
    private fun addWeb(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        buttons: MutableList<ControlButton>? = null
    ) {
        addButtonGroup(
            context = context,
            layout = layout,
            groups = groups,
            buttons = buttons,
            buttonToAdd = ControlButton.WEB,
            shouldAdd = { resources -> getBoolRes(resources, R.bool.use_web) }
        )
    }

    /**
     * Builds a [List] of [ButtonGroup] to be used in the [TalrerelButtonLayout]
     * for the main menu.
     *
     * @param layout The selected side-bar.
     * @param mode The main mode to check what buttons should be created
     * @param isCameraModeOpened If the camera menu is opened, in which case no buttons are added.
     *
     * @return A [List] of [ButtonGroup]s to be used when opening the menu of this
     * [TalrerelButtonLayout].
     */
    fun buildMainMenu(layout: TalrerelButtonLayout, mode: Mode3d, isCameraModeOpened: Boolean): List<ButtonGroup> {
        // Groups are appended in call order, which is the order they reach the layout. For modes
        // in modesWithoutMenu, or while the camera menu is open, nothing is added and an empty
        // list is returned. The ThemeMode ordinal chooses between the full sequence and a shorter
        // one without the camera, bookmarks, datasheet, share, video and end-actions entries.
        val context = layout.context
        var groups: MutableList<ButtonGroup> = ArrayList(1)
        // Nothing should be displayed on those modes
        if (!modesWithoutMenu.contains(mode) && !isCameraModeOpened) {
            // ThemeMode ordinal
            if (ThemeMode.get(context).ordinal != 1) {
                addFurniture(context, layout, groups)
                addConfiguratorButtons(context, layout, groups, mode)
                addCameraButtons(context, layout, groups, mode)
                addBookmarks(context, layout, groups)
                addDatasheet(context, layout, groups)
                addPhotoShare(context, layout, groups, goToMainPage = false)
                addVideos(context, layout, groups, buttons = null)
                buildMenu(layout, groups, mode, ControlButton.MENU_END_ACTIONS, ControlButton.MENU_END_ACTIONS_OPENED)
                addDimensions(context, layout, groups, goToMainPage = true)
                addReset(context, layout, groups, mode = mode, goToMainPage = true)
                buildMenu(layout, groups, mode, ControlButton.MENU_GENERAL, ControlButton.MENU_GENERAL_OPENED)
            } else {
                addFurniture(context, layout, groups)
                addConfiguratorButtons(context, layout, groups, mode)
                addReset(context, layout, groups, mode = mode, goToMainPage = true)
                addDimensions(context, layout, groups, goToMainPage = true)
                buildMenu(layout, groups, mode, ControlButton.MENU_GENERAL, ControlButton.MENU_GENERAL_OPENED)
            }
        }
        // Check if we should switch to a full menu
        var shouldExpandMenu = false
        // Counts how many buttons the bar would show if every group were flattened: a menu counts
        // only its children, while a plain group counts itself plus its children.
        var alreadyHandledCount = 0
        // Only done when configurator_menu_simplify_submenus is set. Example: ADD_FURNITURE (1)
        // plus a MENU_GENERAL menu with three children (3) gives 4, which is not above 4, so the
        // menus are flattened. One more child would give 5, stop the loop and keep the menus.
        if (isBoolResEnabled(context, R.bool.configurator_menu_simplify_submenus)) {
            shouldExpandMenu = true
            for (group in groups) {
                if (group.isMenu) {
                    alreadyHandledCount += group.children.size
                } else {
                    alreadyHandledCount += 1 + group.children.size
                }
                // Stops as soon as the running total passes 4. The count is then partial, but
                // afterwards it only serves as the list capacity for flattening, which does not
                // happen in that case.
                if (alreadyHandledCount > 4) {
                    shouldExpandMenu = false
                    break
                }
            }
        }
        // Replace the groups list by a list of buttons
        if (shouldExpandMenu) {
            // Flattening replaces every group with one plain group per entry of
            // getChildren(false), each keyed by that entry's own key, and marks the original group
            // open. groups then becomes the flat list, so only the flat groups are registered
            // below.
            val allButtons: MutableList<ButtonGroup> = ArrayList(alreadyHandledCount)
            for (group in groups) {
                // Add all children of the group
                for (button in group.getChildren(false)) {
                    addButton(layout, allButtons, button.key)
                }
                // Set the group as open
                group.markOpen(true)
            }
            groups = allButtons
        }
        // Reference for further configuration
        for (group in groups) {
            // Registers each returned group by key for replaceButton, showMenuForButton and the
            // other lookups. A group whose key was registered before replaces the earlier entry.
            buttonGroups[group.key] = group
        }
        // Return the final list of ButtonGroup
        return groups
    }

    /**
     * Build a [List] of [ButtonGroup] to be used when no objects is selected
     * in the [TalrerelButtonLayout].
     *
     * @param layout          The selected side-bar.
     * @param mode            The main mode to check what buttons should be created.
     * @param simplifiedForV2 If we're in the simplified design.
     *
     * @return A [List] of [ButtonGroup]s to be used when there are no elements selected in
     * this [TalrerelButtonLayout].
     */
    fun buildEditorMenu(layout: TalrerelButtonLayout, mode: Mode3d, simplifiedForV2: Boolean): List<ButtonGroup> {
        // The screenshot tool comes first when use_screenshot_generation is set. The rest depends
        // on the Mode3d ordinal: 11 and 12 get WHITEPAGE_CANCEL, 3 gets ERASER_CORRECTION_CANCEL,
        // 8 gets clear, undo and redo in that order, and 7 gets LINE_EDITOR_CLEAR.
        val context = layout.context
        val groups: MutableList<ButtonGroup> = ArrayList(4)
        // Add screenshot
        if (isBoolResEnabled(context, R.bool.use_screenshot_generation)) {
            addButton(layout, groups, ControlButton.SCREENSHOTATOR_TOOLS)
        }
        // Mode3d ordinals
        when (mode.ordinal) {
            11, 12 ->
                addButton(layout, groups, ControlButton.WHITEPAGE_CANCEL)
            3 -> {
                addButton(layout, groups, ControlButton.ERASER_CORRECTION_CANCEL)
            }
            // Ordinal 9 gets no mode-specific button.
            9 -> {
            }
            8 -> {
                addButton(layout, groups, ControlButton.DRAWING_CLEAR)
                addButton(layout, groups, ControlButton.DRAWING_UNDO)
                addButton(layout, groups, ControlButton.DRAWING_REDO)
            }
            7 -> {
                addButton(layout, groups, ControlButton.LINE_EDITOR_CLEAR)
            }
            else -> {
                // Any other ordinal gets the whole addRow set first in the simplified design.
                // PREVIOUS_PRODUCT is added in every such case, because its predicate always
                // accepts, so it ends the list.
                if (simplifiedForV2) {
                    addRow(context, layout, groups, mode)
                }
                addButtonGroup(
                    context = context,
                    layout = layout,
                    groups = groups,
                    buttonToAdd = ControlButton.PREVIOUS_PRODUCT,
                    shouldAdd = { r -> true }
                )
            }
        }
        // Reference for further configuration
        for (group in groups) {
            buttonGroups[group.key] = group
        }
        // Return the final list of ButtonGroup
        return groups
    }

    /**
     * Appends the optional buttons of the simplified row in this order: price toggle,
     * multi-selection, reset, camera control, photo, share, direct send, web, bookmarks,
     * datasheet, videos, cart and project. Each is still gated by its own predicate. Every
     * goToMainPage here is false, so the cart depends on use_cart and the project button is always
     * offered.
     */
    private fun addRow(context: Context, layout: TalrerelButtonLayout, groups: MutableList<ButtonGroup>, mode: Mode3d) {
        addPriceToggle(context, layout, groups)
        addMultiSelection(context, layout, groups)
        addReset(context, layout, groups, mode = mode, goToMainPage = false)
        addCameraButtons(context, layout, groups, mode)
        addPhoto(context, layout, groups)
        addPhotoShare(context, layout, groups, goToMainPage = false)
        addDirectSend(context, layout, groups, goToMainPage = false)
        addWeb(context, layout, groups)
        addBookmarks(context, layout, groups)
        addDatasheet(context, layout, groups)
        addVideos(context, layout, groups)
        addCart(context, layout, groups, goToMainPage = false)
        addProjectButton(context, layout, groups, mode = mode, goToMainPage = false)
    }

    /**
     * Build a [List] of [ButtonGroup] to be used at each end of capture process
     * in the [TalrerelButtonLayout].
     *
     * @param layout          The selected side-bar.
     * @param mode            The main mode to check what buttons should be created
     * @param simplifiedForV2 If we are in the simplified design.
     *
     * @return A [List] of [ButtonGroup]
     */
    fun buildCaptureMenu(layout: TalrerelButtonLayout, mode: Mode3d, simplifiedForV2: Boolean): List<ButtonGroup> {
        // Picks buttons by Mode3d ordinal. Ordinal 3 gets the eraser reset, apply and validate in
        // that order, and 9 gets RESET then VERTICALITY_VALIDATE. Ordinal 11 gets
        // WHITEPAGE_TAKE_PHOTO, 12 gets nothing, and 8 and 7 each get their own validate button.
        val groups: MutableList<ButtonGroup> = ArrayList(4)
        val context = layout.context
        // Mode3d ordinals
        when (mode.ordinal) {
            3 -> {
                addButton(layout, groups, ControlButton.ERASER_CORRECTION_RESET)
                addButton(layout, groups, ControlButton.ERASER_CORRECTION_APPLY)
                addButton(layout, groups, ControlButton.ERASER_CORRECTION_VALIDATE)
            }
            9 -> {
                addButton(layout, groups, ControlButton.RESET)
                addButton(layout, groups, ControlButton.VERTICALITY_VALIDATE)
            }
            11 ->
                addButton(layout, groups, ControlButton.WHITEPAGE_TAKE_PHOTO)
            12 -> {
            }
            8 ->
                addButton(layout, groups, ControlButton.DRAWING_VALIDATE)
            7 ->
                addButton(layout, groups, ControlButton.LINE_EDITOR_VALIDATE_RESULT)
            else -> {
                // Other ordinals get dimensions, configuration and furniture in the simplified
                // design. NEXT_PRODUCT follows in every such case, because its predicate always
                // accepts.
                if (simplifiedForV2) {
                    addDimensions(context, layout, groups, goToMainPage = false)
                    addConfiguratorButtons(context, layout, groups, mode)
                    addFurniture(context, layout, groups)
                }
                addButtonGroup(
                    context = context,
                    layout = layout,
                    groups = groups,
                    buttonToAdd = ControlButton.NEXT_PRODUCT,
                    shouldAdd = { r -> true }
                )
            }
        }

        // Reference for further configuration
        for (group in groups) {
            buttonGroups[group.key] = group
        }
        // Return the final list of ButtonGroup
        return groups
    }

    /**
     * DataCache.instance must be set, as !! throws otherwise, and the VERSION entry must be a
     * VersionData, which this call resets.
     */
    fun buildProjectMenu(): List<ButtonGroup> {
        val groups: MutableList<ButtonGroup> = ArrayList(1)
        (DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData).reset()
        // Reference for further configuration
        for (group in groups) {
            buttonGroups[group.key] = group
        }
        // Return the final list of ButtonGroup
        return groups
    }

    /**
     * Builds a [MenuButton] from a [ControlButton]
     *
     * @param button The [ControlButton] to be built.
     * @param layout The parent side-bar.
     *
     * @return A usable [MenuButton] for this [TalrerelButtonLayout].
     */
    fun createButton(button: ControlButton, layout: TalrerelButtonLayout): MenuButton {
        // The steps run in order. The method picks the layout type, patches runtime text and icon,
        // and inflates. It then decides which views take the image, background tint, icon tint and
        // text, and applies text, tint and state. barThemed is read once and steers both the
        // layout choice and the tint rules.
        val context = layout.context
        val barThemed = isBarThemed(context)
        var typeLayout = button.type
        // In a themed bar the emphasis and tint-specific layouts give way to ICON. For example,
        // CART and MULTI_SELECTION then inflate fragment_visualization_controls_icon.
        if ((typeLayout == ButtonType.ICON_EMPHASIS || typeLayout == ICON_FOR_TINT) && barThemed) {
            typeLayout = ButtonType.ICON
        }
        // DIRECT_SEND gets its text and icon rewritten from the application version before
        // inflation. These are fields of the enum entry, so the change holds for every later use
        // of DIRECT_SEND in the process. Version ordinal 5 gives ic_print, 9 gives ic_cart and any
        // other ordinal gives ic_send.
        if (button == ControlButton.DIRECT_SEND) {
            val version = AppController.version()
            button.buttonText = ButtonTextResolver.bouttonText(version, ButtonTextResolver.Kind.BUTTON)
            // Depends on the ordinal of the application version
            button.buttonIcon =
                when (version.ordinal) {
                    5 -> R.drawable.ic_print
                    9 -> R.drawable.ic_cart
                    else -> R.drawable.ic_send
                }
        }
        // Inflate the XML Layout
        val buttonView = LayoutInflater.from(context).inflate(typeLayout.layoutId, layout, false)
        // Parse the view with the layout-specific parameters
        var imageView: View? = null
        var backgroundTintView: Any? = null
        var drawableTintView: Any? = null
        var textView: TextView? = null
        // The view was inflated with the layout as parent but not attached (attachToRoot false),
        // so it is not added to the bar here. Each branch assigns four roles. imageView becomes
        // MenuButton.view. The two tint targets must implement Tintable whenever a matching
        // override exists. textView exists only for types that show a title.
        when (typeLayout) {
            ButtonType.BASIC -> {
                val basicButton = buttonView as TalrerelButton
                imageView = basicButton
                // BASIC uses the inflated TalrerelButton for every role. The icon goes in the
                // second slot of setIcons and the other slots get 0. SETTINGS, the BASIC entry,
                // has icon 0, so all four slots receive 0.
                basicButton.setIcons(0, button.buttonIcon, 0, 0)
                drawableTintView = basicButton
                backgroundTintView = basicButton
                textView = basicButton
            }
            ButtonType.BASIC_COUNT -> {
                textView = buttonView.findViewById(R.id.fragment_visualization_controls_text)
                val imageViewIcon = buttonView.findViewById<TalrerelImageView>(R.id.fragment_visualization_controls_icon)
                imageViewIcon.setImageResource(button.buttonIcon)
                // The inflated root must implement Tintable, since the cast throws otherwise. The
                // root carries the background tint, while the inner image view carries the icon
                // tint.
                backgroundTintView = buttonView as TintableView
                drawableTintView = imageViewIcon
                imageView = buttonView
            }
            ICON, ICON_EMPHASIS, ICON_FOR_TINT -> {
                textView = buttonView.findViewById(R.id.fragment_visualization_controls_text)
                val imageButton = buttonView.findViewById<TalrerelImageButton>(R.id.fragment_visualization_controls_main)
                imageView = imageButton
                imageButton.setImageResource(button.buttonIcon)
                backgroundTintView = imageButton
                drawableTintView = imageButton
            }
            ROUND_BIG_ICON -> {
                val imageButton = buttonView.findViewById<TalrerelImageButton>(R.id.fragment_visualization_controls_main)
                imageView = imageButton
                imageButton.setImageResource(button.buttonIcon)
                val margins =
                    context.resources.getDimensionPixelOffset(R.dimen.visualization_round_big_icon_buttons_padding)
                // The same padding from visualization_round_big_icon_buttons_padding goes on all
                // four sides. This type has no text view, so no title is applied.
                imageButton.setPadding(margins, margins, margins, margins)
                backgroundTintView = imageButton
                drawableTintView = imageButton
            }
            ROUND_COUNTER -> {
                val imageViewIcon = buttonView.findViewById<TalrerelImageView>(R.id.fragment_visualization_controls_main)
                // As with BASIC_COUNT, the root must implement Tintable. ROUND_COUNTER leaves
                // textView null, so the text steps below are skipped.
                backgroundTintView = buttonView as TintableView
                imageViewIcon.setImageResource(button.buttonIcon)
                drawableTintView = imageViewIcon
                imageView = buttonView
            }
        }
        // Handle text
        if (textView != null) {
            // With configurator_menu_button_texts off, the title is made INVISIBLE rather than
            // GONE, so the text view keeps its space.
            if (isBoolResEnabled(context, R.bool.configurator_menu_button_texts)) {
                textView.visibility = View.VISIBLE
                // Set button text
                val text = ScreenHelpers.getString(context, button.buttonText).uppercase(Locale.getDefault())
                textView.text = text
            } else {
                textView.visibility = View.INVISIBLE
            }
            // The line count is set whether or not text is shown, so every title view has the
            // height of buttonLines (2) lines.
            textView.setLines(buttonLines)
        }
        buttonView.setOnClickListener(ButtonClick(button))
        // Reference for further configuration
        var menuButton: MenuButton? = buttons[button]
        // One MenuButton exists per ControlButton. The first build creates it and stores it in
        // buttons. Later builds of the same key reuse that object and only rebind its view and
        // parentView, so whatever state it holds carries over to the new view.
        if (menuButton == null) {
            menuButton = MenuButton(button)
            buttons[button] = menuButton
            button.defaultState
        }
        menuButton.view = imageView
        menuButton.parentView = buttonView
        // Tinting for the view
        if (button.backgroundTintOverride > -1) {
            (backgroundTintView as TintableView).setBackgroundTint(AppCompatResources.getColorStateList(context, button.backgroundTintOverride))
        }
        // Handle tinting for the view
        var tintButtonId = button.drawableTintOverride
        // In a themed bar, a background-bar override replaces the normal icon tint.
        // REMOVE_FURNITURE is such a case, switching from icons_tint_cancel to
        // buttons_background_cancel.
        if (barThemed && button.drawableTintOverrideWithBackgroundBar > -1) {
            tintButtonId = button.drawableTintOverrideWithBackgroundBar
        }
        // The themed tint is resolved for the view's current drawable state, with white as
        // fallback. Its luminance, from 0 to 1, is compared with the bar background. A difference
        // below 0.3 makes the icon fall back to drawableTintOverride. Example: tint luminance 0.25
        // against a bar at 0.4 differs by 0.15, so the override is dropped.
        if (barThemed && tintButtonId > -1) {
            val buttonColor =
                AppCompatResources.getColorStateList(buttonView.context, tintButtonId)
                    .getColorForState(buttonView.drawableState, Color.WHITE)
            val buttonMenuColor = ViewUtils.getColor(context, R.color.button_themable_visualization_bar_background)

            // Fall back to the default tint when the color is too close to the bar background
            if (abs(ColorUtils.calculateLuminance(buttonColor) - ColorUtils.calculateLuminance(buttonMenuColor)) < .3) {
                if (button.drawableTintOverride != tintButtonId) {
                    tintButtonId = button.drawableTintOverride
                }
            }
        }
        // Any remaining tint id goes to the icon-tint view, which must implement Tintable. In a
        // themed bar the title takes the same ColorStateList, so text and icon match.
        if (tintButtonId > -1) {
            val colorStateList = AppCompatResources.getColorStateList(context, tintButtonId)
            (drawableTintView as TintableView).setDrawableTint(colorStateList)
            // if we're using the right design, also change text color
            if (barThemed && textView != null) {
                textView.setTextColor(colorStateList)
            }
        }
        // Outside a themed bar, the title colour is checked against white, whose luminance is 1. A
        // text luminance above 0.7 gives a difference below 0.3, and the title switches to
        // visualization_icons_color_pressed. Example: text at 0.85 differs by 0.15 and is
        // replaced, while black text at 0 is kept.
        if (textView != null && !barThemed) {
            val textColor = textView.currentTextColor
            val backgroundColor: Int = themableBackgroundColor.value.toInt()
            if (abs(ColorUtils.calculateLuminance(textColor) - ColorUtils.calculateLuminance(backgroundColor)) < .3) {
                textView.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.visualization_icons_color_pressed
                    )
                )
            }
        }
        // A disabled MenuButton leaves the view INVISIBLE, not removed, so it still holds its
        // slot. Activation comes from the enum entry, which buildMenu sets for PRICE_TOGGLE and
        // MULTI_SELECTION.
        buttonView.visibility = if (menuButton.isEnabled) View.VISIBLE else View.INVISIBLE
        buttonView.isActivated = button.isActivated
        return menuButton
    }

    /**
     * Finds the parent layout of a [ButtonGroup] from its [ControlButton]
     *
     * @param button The key of the [ButtonGroup].
     *
     * @return The correct [TalrerelButtonLayout] for this [ButtonGroup].
     */
    fun findLayoutFor(container: TalrerelButtonContainer, button: ControlButton): TalrerelButtonLayout? {
        // Searches the bars in the order LEFT, TOP, RIGHT, BOTTOM and returns the first that holds
        // a group with this key, or null when none does. A key present in two bars resolves to the
        // earlier one in that order.
        return when {
            container.getLayout(TalrerelButtonLayout.Side.LEFT).hasGroup(button) -> container.getLayout(TalrerelButtonLayout.Side.LEFT)
            container.getLayout(TalrerelButtonLayout.Side.TOP).hasGroup(button) -> container.getLayout(TalrerelButtonLayout.Side.TOP)
            container.getLayout(TalrerelButtonLayout.Side.RIGHT).hasGroup(button) -> container.getLayout(TalrerelButtonLayout.Side.RIGHT)
            container.getLayout(TalrerelButtonLayout.Side.BOTTOM).hasGroup(button) -> container.getLayout(TalrerelButtonLayout.Side.BOTTOM)
            else -> null
        }
    }

    /**
     * Replaces a button by a new button in the side-bar.
     *
     * @param container      The container of the side-bars.
     * @param buttonKey      The button to remove.
     * @param replacement    The button to add as replacement.
     * @param shouldAnimate  The visibility state given to the replacement button.
     */
    fun replaceButton(container: TalrerelButtonContainer, buttonKey: ControlButton, replacement: ControlButton, shouldAnimate: Boolean) {
        // The old MenuButton leaves buttons before anything else is checked; the replacement gets
        // its own entry through createButton. The parent group and its bar are found through
        // associatedGroup and findLayoutFor. The method returns without change to the bar if
        // either is missing.
        val oldMenuButton: MenuButton? = buttons.remove(buttonKey)
        if (oldMenuButton == null) {
            return
        }
        // Get the parents
        val parentGroup = buttonGroups[oldMenuButton.associatedGroup()]
        if (parentGroup == null) {
            return
        }
        val layout = findLayoutFor(container, parentGroup.key)
        if (layout == null) {
            return
        }
        // The closure to use in order to create a new button for this [ButtonGroup] with its parent [TalrerelButtonLayout]
        val constructor: (ControlButton) -> MenuButton = { b -> createButton(b, layout) }
        // Find the old button and replace it
        val actualSubGroup: MenuButton? = when {
            // The old key is matched against the group's main button, then its secondary button,
            // then its children. In each case the old view is removed and a replacement is built
            // in the same bar and attached. The group is then refreshed with the same constructor.
            // main must be non-null here, as the !! throws otherwise.
            parentGroup.main!!.key == buttonKey -> {
                parentGroup.main!!.remove()
                val nb = constructor(replacement)
                parentGroup.main = nb
                nb.attach(parentGroup)
                parentGroup.refresh(constructor)
                parentGroup.main
            }
            parentGroup.secondary?.key == buttonKey -> {
                parentGroup.secondary!!.remove()
                val nb = constructor(replacement)
                parentGroup.secondary = nb
                nb.attach(parentGroup)
                parentGroup.refresh(constructor)
                parentGroup.secondary
            }
            else -> {
                // Find the old button among the children
                var foundGroup: MenuButton? = null
                // Children are scanned by index, so the replacement takes the old button's exact
                // position and the menu order is kept. Only the first matching child is replaced.
                var index = 0
                while (index < parentGroup.children.size) {
                    val searchedGroup = parentGroup.children[index]
                    if (searchedGroup.key == buttonKey) {
                        searchedGroup.remove()
                        val nb = constructor(replacement)
                        foundGroup = nb
                        // Replace the old button in the list
                        parentGroup.children.removeAt(index)
                        parentGroup.children.add(index, nb)
                        // Finish the setup
                        nb.attach(parentGroup)
                        parentGroup.refresh(constructor)
                        break
                    }
                    index++
                }
                foundGroup
            }
        }
        // Make sure to pass visibility to it, else the view won't show up
        actualSubGroup?.isVisible = shouldAnimate
        // Swap the views
        val removedButtonKey = oldMenuButton.associatedGroup()!!
        // shouldAnimate has just been applied as the replacement's visibility. The bar then swaps
        // the group under the old button's group key for a fresh layout group built from the
        // updated ButtonGroup, with no callback.
        val addedButtonGroup = parentGroup.toLayoutGroup()
        layout.swapGroup(removedButtonKey, addedButtonGroup, null)
    }

    /**
     * Replaces a group by a new group made of the given buttons in the side-bar.
     *
     * @param container       The container of the side-bars.
     * @param groupKey        The key of the group to replace.
     * @param replacements    The buttons to add as replacement.
     */
    fun replaceGroup(container: TalrerelButtonContainer, groupKey: ControlButton, replacements: List<ControlButton>) {
        // Rebuilds a group under the same key from a list of buttons. The first replacement
        // becomes main, the rest become attached children in list order, and there is no secondary
        // button. Example: [A, B, C] gives main A with children B and C. With an empty list, no
        // group is built and null goes to swapGroup. Nothing happens when the key is unknown or no
        // bar holds it.
        val parentGroup: ButtonGroup? = buttonGroups[groupKey]
        if (parentGroup != null) {
            val layout: TalrerelButtonLayout? = findLayoutFor(container, parentGroup.key)
            if (layout != null) {
                // Remove old button
                var addedButtonGroup: TalrerelButtonLayout.Group? = null
                if (replacements.isNotEmpty()) {
                    // Add first button
                    val group = ButtonGroup(parentGroup.key, createButton(replacements[0], layout), null)
                    for (i in 1 until replacements.size) {
                        val newButton = createButton(replacements[i], layout)
                        newButton.attach(group)
                        group.children.add(newButton)
                    }
                    // Each new button is shown before the group reaches the bar. The map entry for
                    // the key is then overwritten with the new group.
                    group.main!!.show()
                    group.secondary?.show()
                    // Show all it's children as well
                    for (child in group.children) {
                        child.show()
                    }
                    // Make sure it's listed
                    buttonGroups[group.key] = group
                    addedButtonGroup = group.toLayoutGroup()
                }
                // Replace
                layout.swapGroup(parentGroup.key, addedButtonGroup, null)
            }
        }
    }

    /**
     * Clears all the layouts and sets their repartition and expand policy for the given mode.
     *
     * @param container    The container of the side-bars.
     * @param mode         The current [Mode3d] the app is in.
     */
    fun configureLayouts(container: TalrerelButtonContainer, mode: Mode3d) {
        // Clears all four bars and sets how each spreads and expands its groups. Left uses END.
        // Right uses END, or EVEN for WHITEPAGE_CAMERA. Top uses EVEN, and bottom uses SIDES when
        // configurator_menu_side_stacking is set, else EVEN. Only MASK_EDITOR gives left and right
        // the STRECH policy; all other cases use CLASSIC. The maps of this class are not cleared
        // here.
        val left = container.getLayout(TalrerelButtonLayout.Side.LEFT)
        val right = container.getLayout(TalrerelButtonLayout.Side.RIGHT)
        val top = container.getLayout(TalrerelButtonLayout.Side.TOP)
        val bottom = container.getLayout(TalrerelButtonLayout.Side.BOTTOM)
        left.removeAllViews()
        left.setRepartition(TalrerelButtonLayout.Repartition.END)
        left.setExpandPolicy(if (mode == Mode3d.MASK_EDITOR) TalrerelButtonLayout.ExpandPolicy.STRECH else TalrerelButtonLayout.ExpandPolicy.CLASSIC)
        right.removeAllViews()
        right.setRepartition(if (mode == Mode3d.WHITEPAGE_CAMERA) TalrerelButtonLayout.Repartition.EVEN else TalrerelButtonLayout.Repartition.END)
        right.setExpandPolicy(if (mode == Mode3d.MASK_EDITOR) TalrerelButtonLayout.ExpandPolicy.STRECH else TalrerelButtonLayout.ExpandPolicy.CLASSIC)
        top.removeAllViews()
        top.setRepartition(TalrerelButtonLayout.Repartition.EVEN)
        top.setExpandPolicy(TalrerelButtonLayout.ExpandPolicy.CLASSIC)
        bottom.removeAllViews()
        bottom.setRepartition(if (isBoolResEnabled(bottom.context, R.bool.configurator_menu_side_stacking)) TalrerelButtonLayout.Repartition.SIDES else TalrerelButtonLayout.Repartition.EVEN)
        bottom.setExpandPolicy(TalrerelButtonLayout.ExpandPolicy.CLASSIC)
    }

    /** Keeps in [outState] which menus of the bars are open. */
    fun saveState(outState: Bundle) {
        // Saves the enum names of the menu groups that are open, so ControlButton.valueOf can map
        // them back. Plain groups and closed menus are left out, and the order follows HashMap
        // iteration, which is not fixed.
        outState.putStringArrayList(OPEN_MENUS_KEY, ArrayList(buttonGroups.values.filter { it.isMenu && it.isOpen }.map { it.key.name }))
    }

    /**
     * Set a new enabled/disabled state for a [ControlButton].
     *
     * @param button  The [ControlButton] that we are setting the state of.
     * @param enabled The new expected state.
     */
    fun setButtonEnabled(button: ControlButton, enabled: Boolean) {
        // Only the stored view's enabled flag changes; the view is not rebuilt. Nothing happens
        // for a button not yet built or one whose view is null.
        val menuButton: MenuButton? = buttons[button]
        if (menuButton != null) {
            val view: View? = menuButton.view
            if (view != null) {
                view.isEnabled = enabled
            }
        }
    }

    /**
     * Informs the menu system a button should be closed or opened.
     * Triggers animations and eventual callbacks.
     *
     * @param layout The [TalrerelButtonLayout] to use
     * @param group The [ButtonGroup] to open
     * @param callback A delayed callback function, invoke only when the last animation starts
     */
    fun toggleMenu(layout: TalrerelButtonLayout, group: ButtonGroup, callback: (() -> Unit)?) {
        // The closure to use in order to create a new button for this [ButtonGroup] with its parent [TalrerelButtonLayout]
        val attachMenu: (ControlButton) -> MenuButton = { key -> createButton(key, layout) }
        // Plain groups are rejected with IllegalStateException. The open flag is flipped first,
        // then the group is refreshed with a createButton closure for this bar. The bar then swaps
        // in the group's new layout form, and swapGroup receives the callback.
        if (!group.isMenu) {
            throw IllegalStateException("Cannot toggle the menu for " + group.key + " which is not a menu !")
        }

        group.isOpen = !group.isOpen
        group.refresh(attachMenu)

        // Add the menu if it has any, and animate
        val addedButtonGroup = group.toLayoutGroup()
        layout.swapGroup(group.key, addedButtonGroup, callback)
    }

    /**
     * Shows a menu from a button. This button can be the main of the menu or any inner button of the menu.
     *
     * @param container  The [TalrerelButtonContainer] to use
     * @param mainButtonKey The button that triggered the menu
     * @param areAnimationsEnabled If we should close the other menus and toggle this one
     * @param callback A delayed callback function, invoke only when the last animation starts
     */
    fun showMenuForButton(container: TalrerelButtonContainer, mainButtonKey: ControlButton, areAnimationsEnabled: Boolean, callback: (() -> Unit)?) {
        // Every early exit still invokes callback, so a caller waiting on it continues even when
        // the button, its group or its bar cannot be found.
        val clickedButton = buttons[mainButtonKey]
        if (clickedButton == null) {
            callback?.invoke()
            return
        }
        val parentGroup = buttonGroups[clickedButton.associatedGroup()]
        if (parentGroup == null) {
            callback?.invoke()
            return
        }
        val layout = findLayoutFor(container, parentGroup.key)
        if (layout == null) {
            callback?.invoke()
            return
        }
        // Close others to prevent closing bounce.
        if (areAnimationsEnabled) {
            // With animations on, other open menus in the same bar close first, then this group's
            // open state flips. With animations off, the state is left as it is, and the group is
            // only refreshed and swapped, which redraws it in its current state.
            closeOtherMenus(layout, parentGroup)
            toggleMenu(layout, parentGroup, callback)
        } else {
            // The closure to use in order to create a new button for this [ButtonGroup] with its parent [TalrerelButtonLayout]
            val attachMenu: (ControlButton) -> MenuButton = { b -> createButton(b, layout) }
            parentGroup.refresh(attachMenu)
            // Add the menu if it has any, and animate
            val addedButtonGroup: TalrerelButtonLayout.Group = parentGroup.toLayoutGroup()
            layout.swapGroup(parentGroup.key, addedButtonGroup, callback)
        }
    }

    /**
     * Closes each open menu group in buttonGroups that sits in parent, except currentGroup, by
     * toggling it without a callback. Returns true when at least one was closed.
     */
    fun closeOtherMenus(parent: TalrerelButtonLayout, currentGroup: ButtonGroup): Boolean {
        var hasBeenClosing = false
        for (group in buttonGroups.values) {

            // Ignore the current group and the groups that are not open menus
            if (group == currentGroup || !(group.isMenu && group.isOpen)) {
                continue
            }
            // Ignore groups not on this layout
            if (!parent.groups.containsKey(group.key)) {
                // Groups in other bars are skipped because their keys are not in parent.groups.
                continue
            }
            // Toggle
            toggleMenu(parent, group, null)
            hasBeenClosing = true
        }
        return hasBeenClosing
    }

    /**
     * Every add helper ends here. shouldAdd receives context.resources; on false nothing changes
     * and the result is false. On true, a view is built only when both the layout and menuGroups
     * are given. The key is also appended to endButtons when that list is given. The result is
     * true even when neither is given. ifSubmenuButton, when set, becomes the group key instead of
     * ifMainButton.
     */
    fun addIfAllowed(
        context: Context,
        layoutForElementsMenu: TalrerelButtonLayout? = null,
        menuGroups: MutableList<ButtonGroup>? = null,
        endButtons: MutableList<ControlButton>? = null,
        ifMainButton: ControlButton,
        ifSubmenuButton: ControlButton? = null,
        shouldAdd: (Resources) -> Boolean
    ) : Boolean {
        if (shouldAdd(context.resources)) {
            // Create the ButtonGroup and add to the list
            if (layoutForElementsMenu != null && menuGroups != null)
                // Example: addProjectButton passes PROJECT_CREATE_ROOM as main and PROJECT_EDIT as
                // submenu button. This gives a group keyed PROJECT_EDIT whose only view is
                // PROJECT_CREATE_ROOM.
                if (ifSubmenuButton != null) {
                    val secondaryButton = createButton(ifMainButton, layoutForElementsMenu)
                    menuGroups.add(ButtonGroup(ifSubmenuButton, secondaryButton, null))
                } else {
                    addButton(layoutForElementsMenu, menuGroups, ifMainButton)
                }
            // Add to the list
            endButtons?.add(ifMainButton)
            return true
        }
        return false
    }

    /**
     * Create animations for each list of [ButtonGroup] to fade them in.
     *
     * @param animations The [MutableCollection] to use for adding the animations. [Animator] for the fade-in of the views.
     * @param layout     The side-bar.
     * @param modelGroupsList The list of all the [ButtonGroup]s that we must add
     */
    fun animateButtonsIn(
        animations: MutableCollection<Animator>,
        layout: TalrerelButtonLayout?,
        modelGroupsList: List<ButtonGroup>
    ) {
        // Nothing happens for a null layout. Each group is turned into its layout form and all its
        // item views are set to alpha 0. One fade to 1 is then collected per view, and because
        // each animator is created after the reset, it starts from 0. The group joins the bar at
        // once while transparent, and this method starts none of the animators.
        if (layout == null) {
            return
        }
        for (modelGroup in modelGroupsList) {
            // Animate the new buttons
            val buttonGroup = modelGroup.toLayoutGroup()
            for (button in buttonGroup.items) {
                button.view.alpha = 0f
            }
            for (button in buttonGroup.items) {
                val fade = ObjectAnimator.ofFloat(button.view, "alpha", button.view.alpha, 1f)
                animations.add(fade)
            }
            layout.addGroup(buttonGroup)
        }
    }

    /**
     * Create animations to fade out all the children of a container.
     *
     * @param animations The [MutableCollection] to use for adding the animations.
     * @param container  The view whose children are faded out.
     */
    fun animateButtonsOut(animations: MutableCollection<Animator>, container: ViewGroup?) {
        // Collects one fade per child of container, from its current alpha to 0. It neither starts
        // the fade nor removes any view, and a null container adds nothing.
        if (container != null) {
            for (index in 0 until container.childCount) {
                val child = container.getChildAt(index)
                val fade = ObjectAnimator.ofFloat(child, "alpha", child.alpha, 0f)
                animations.add(fade)
            }
        }
    }


    /**
     * The constructor key chooses which buttons a submenu may hold, and entries hidden by an
     * existing MenuButton are dropped. The survivors become nothing, a single plain button or a
     * full group. Candidates come from key-only calls to the add helpers, so views are made only
     * when the result is assembled. Any other constructor key throws IllegalArgumentException.
     */
    private fun buildMenu(layout: TalrerelButtonLayout, groups: MutableList<ButtonGroup>, mode: Mode3d, constructor: ControlButton, opened: ControlButton) {
        val context = layout.context
        val buttonsToAdd: MutableList<ControlButton> = when (constructor) {
            ControlButton.CAMERA_MODES -> {
                // Without configurator_button_switch_mode, both white page and AR are off and the
                // camera submenu is empty.
                val showVR = isBoolResEnabled(context, R.bool.configurator_button_switch_mode)
                val showWhitePaper = showVR && isBoolResEnabled(context, R.bool.enable_whitepage)
                // AR is offered only when the modes stored in PreferencesStore include Mode3d.AR.
                val showAugmentedReality =
                    showVR && PreferencesStore.getModes(context).contains(Mode3d.AR)

                val camButtons = ArrayList<ControlButton>()
                if (showAugmentedReality) {
                    camButtons.add(ControlButton.SWITCH_AR)
                }
                if (showWhitePaper) {
                    if (showAugmentedReality) {
                        // With both entries present, the white-page button gets the whitepage
                        // string. This writes the enum entry, so the new text stays for every
                        // later use in the process.
                        ControlButton.WHITEPAGE_OPEN_CAMERA.buttonText = R.string.whitepage
                    }
                    camButtons.add(ControlButton.WHITEPAGE_OPEN_CAMERA)
                }
                camButtons
            }
            ControlButton.MENU_CONFIGURATOR -> {
                val configButtons = ArrayList<ControlButton>()
                if (!modesWithoutMenu.contains(mode)) {
                    // Only keys are collected, since no layout or groups are passed; they become
                    // the children of the MENU_CONFIGURATOR group.
                    addConfigurationButtons(context, buttons = configButtons)
                }
                configButtons
            }
            // The end-actions submenu offers cart, direct send and project in that order, each
            // with goToMainPage false.
            ControlButton.MENU_END_ACTIONS -> buildEndActions(context, mode, false)
            ControlButton.MENU_GENERAL -> {
                val generalButtons = ArrayList<ControlButton>()
                if (!modesWithoutMenu.contains(mode)) {
                    val settings = AppController.session().project().settings
                    if (!listOf(Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE, Mode3d.FREEZE_PRECOMPUTED).contains(mode)) {
                        // Reset is left out in the three freeze modes; elsewhere it is offered,
                        // since goToMainPage is false.
                        addReset(context, buttons = generalButtons, mode = mode, goToMainPage = false)
                    }
                    addWeb(context, buttons = generalButtons)
                    // Activation is set only when the button was accepted. PRICE_TOGGLE is
                    // activated when Model.rawPriceDisplay reports false for the project's price
                    // display. MULTI_SELECTION is activated when the project settings report
                    // ENABLED.
                    if (addPriceToggle(context, buttons = generalButtons)) {
                        ControlButton.PRICE_TOGGLE.isActivated = !Model.rawPriceDisplay(settings.priceDisplay())
                    }
                    if (addMultiSelection(context, buttons = generalButtons)) {
                        ControlButton.MULTI_SELECTION.isActivated =
                            settings.multiSelectionState() == ProjectSettings.MultiSelectionState.ENABLED
                    }
                    addDimensions(context, buttons = generalButtons, goToMainPage = false)
                    addPhoto(context, buttons = generalButtons)
                    addPhotoShare(context, buttons = generalButtons, goToMainPage = true)
                    // The end actions come with goToMainPage true. Here the cart is always a
                    // candidate and direct send never is. The project button is offered because
                    // the mode is outside modesWithoutMenu.
                    generalButtons.addAll(buildEndActions(context, mode, true))
                }
                generalButtons
            }
            else -> throw IllegalArgumentException("Unsupported menu : $constructor")
        }
        // Remove useless buttons
        val safeCopy = buttonsToAdd.iterator()
        // Drops only keys whose existing MenuButton has isVisible false; keys never built stay in.
        // The iterator's remove lets the list shrink during the loop.
        while (safeCopy.hasNext()) {
            val potentialButton = safeCopy.next()
            if (buttons.containsKey(potentialButton)) {
                if (!buttons[potentialButton]!!.isVisible) {
                    safeCopy.remove()
                }
            }
        }
        // One survivor becomes a plain button keyed by itself, with no menu around it. Two or more
        // become a group keyed by constructor, with constructor as the closed main button, opened
        // as secondary and each survivor as an attached child in order. Zero adds nothing.
        // Example: a camera menu holding only SWITCH_AR becomes a plain SWITCH_AR button.
        if (buttonsToAdd.size == 1) {
            addButton(layout, groups, buttonsToAdd.first())
        } else if (buttonsToAdd.size > 1) {
            // Create the ButtonGroup
            val group = ButtonGroup(
                key = constructor,
                main = createButton(constructor, layout),
                secondary = createButton(opened, layout)
            )
            // Add all of them to the group
            for (add in buttonsToAdd) {
                val subButton = createButton(add, layout)
                subButton.attach(group)
                group.children.add(subButton)
            }
            // Add to the final output
            groups.add(group)
        }
    }


    /**
     * Returns candidate keys only, without views, and an empty list for modes in modesWithoutMenu.
     * Otherwise cart, direct send and project are offered in that order, with showText passed on
     * as goToMainPage. That flag forces the cart in and removes direct send.
     */
    private fun buildEndActions(
        context: Context,
        mode: Mode3d,
        showText: Boolean
    ): MutableList<ControlButton> {
        val buttonsToAdd: MutableList<ControlButton> = ArrayList()
        if (modesWithoutMenu.contains(mode)) {
            return buttonsToAdd
        }

        // Cart button
        addCart(
            context = context,
            buttons = buttonsToAdd,
            goToMainPage = showText
        )

        // Direct Send button
        addDirectSend(
            context = context,
            buttons = buttonsToAdd,
            goToMainPage = showText
        )

        // Project button
        addProjectButton(
            context = context,
            buttons = buttonsToAdd,
            mode = mode,
            goToMainPage = showText
        )

        return buttonsToAdd
    }


    /**
     * The different possible configurations for a button in the side-bar.
     */
    enum class ButtonType(internal val layoutId: Int) {
        /**
         * Each entry names the layout that createButton inflates. Its views must match the casts
         * and ids used there for that type; for example, BASIC must inflate to a TalrerelButton.
         */
        BASIC(R.layout.fragment_visualization_controls_basic),
        BASIC_COUNT(R.layout.fragment_visualization_controls_count),
        ICON(R.layout.fragment_visualization_controls_icon),
        ICON_EMPHASIS(R.layout.fragment_visualization_controls_icon_emphasis),
        ICON_FOR_TINT(R.layout.fragment_visualization_controls_icon_for_tint),

        ROUND_BIG_ICON(R.layout.fragment_visualization_controls_round),
        ROUND_COUNTER(R.layout.fragment_visualization_controls_round_counter)

    }

    /**
     * The different buttons that can exist in the side-bar.
     */

    enum class ControlButton constructor(
        internal val type: ButtonType,
        internal var buttonText: Int = -1,
        internal var buttonIcon: Int,
        internal val buttonInput: ButtonInput,
        internal val drawableTintOverride: Int = -1,
        internal val drawableTintOverrideWithBackgroundBar: Int = -1,
        internal val backgroundTintOverride: Int = -1,
        internal val defaultState: Boolean = true,
        var isActivated: Boolean = false
    ) {
        /**
         * Entries are singletons shared by every ControlsMenu. buttonText, buttonIcon and
         * isActivated are var, so a runtime change affects every later build. For the three tint
         * fields, -1 means no override, since createButton applies only values above -1.
         */
        ADD_FURNITURE(
            ICON,
            R.string.gamepad_add,
            R.drawable.ic_add,
            ButtonInput.ADD_FURNITURE
        ),

        BOOKMARKS(
            type = ICON,
            buttonText = R.string.gamepad_bookmark,
            buttonIcon = R.drawable.ic_bookmarks_toggle,
            buttonInput = ButtonInput.BOOKMARKS,


            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed
        ),

        CAMERA_MODES(
            ICON,
            R.string.see_at_home,
            R.drawable.ic_switch_cam,
            ButtonInput.CAMERA_MODES
        ),

        /**
         * Carries the same ButtonInput as CAMERA_MODES; buildMenu uses it as the secondary button
         * of the camera group.
         */
        CAMERA_MODES_OPENED(
            ICON,
            R.string.see_at_home,
            R.drawable.ic_arrow_left,
            ButtonInput.CAMERA_MODES
        ),
        CAPTURE_EDIT(
            ICON,
            R.string.edit,
            R.drawable.ic_edit,
            ButtonInput.EDIT_CAPTURE
        ),
        CART(
            type = ICON_EMPHASIS,
            buttonText = R.string.gamepad_cart,
            buttonIcon = R.drawable.ic_cart,
            buttonInput = ButtonInput.CART,
        ),
        CONFIGURE_ACCESSORIES(
            ICON,
            R.string.gamepad_options,
            R.drawable.ic_config_accessories,
            ButtonInput.CONFIGURE_ACCESSORIES
        ),
        CONFIGURE_SHADES(
            ICON,
            R.string.gamepad_shades,
            R.drawable.ic_config_shades,
            ButtonInput.CONFIGURE_SHADES
        ),
        DATASHEET(
            ICON,
            R.string.gamepad_product_sheet,
            R.drawable.ic_datasheet,
            ButtonInput.DATASHEET
        ),
        /**
         * createButton overwrites its text and icon from the application version, so these values
         * hold only until the first build.
         */
        DIRECT_SEND(
            ICON_EMPHASIS,
            R.string.gamepad_send,
            R.drawable.ic_send,
            ButtonInput.DIRECT_SEND
        ),

        DRAWING_CLEAR(
            ICON,
            R.string.delete,
            R.drawable.ic_delete,
            ButtonInput.DRAWING_CLEAR
        ),
        DRAWING_VALIDATE(
            ICON,
            android.R.string.ok,
            R.drawable.ic_save,
            ButtonInput.DRAWING_VALIDATE
        ),
        DRAWING_REDO(
            ICON,
            R.string.redo,
            R.drawable.ic_redo,
            ButtonInput.DRAWING_REDO
        ),
        DRAWING_UNDO(
            ICON,
            android.R.string.cancel,
            R.drawable.ic_undo,
            ButtonInput.DRAWING_UNDO
        ),
        ERASER_CORRECTION_APPLY(
            ICON,
            R.string.erase,
            R.drawable.ic_eraser,
            ButtonInput.ERASER_FIX_APPLY
        ),
        ERASER_CORRECTION_CANCEL(
            ICON,
            android.R.string.cancel,
            R.drawable.ic_delete,
            ButtonInput.ERASER_FIX_CANCEL
        ),
        ERASER_CORRECTION_RESET(
            ICON,
            R.string.reset,
            R.drawable.ic_reset,
            ButtonInput.ERASER_FIX_RESET
        ),
        ERASER_CORRECTION_VALIDATE(
            ICON,
            R.string.save,
            R.drawable.ic_save,
            ButtonInput.ERASER_FIX_VALIDATE
        ),
        LINE_EDITOR_CLEAR(
            ICON,
            R.string.delete,
            R.drawable.ic_delete,
            ButtonInput.LINE_EDITOR_CLEAR
        ),
        LINE_EDITOR_VALIDATE_RESULT(
            ICON,
            android.R.string.ok,
            R.drawable.ic_save,
            ButtonInput.LINE_EDITOR_VALIDATE_RESULT
        ),

        /** The menu to access configurator options  */
        MENU_CONFIGURATOR(
            ICON,
            R.string.gamepad_options,
            R.drawable.ic_arrow_top_light,
            ButtonInput.MENU_CONFIGURATOR
        ),

        /** The opened menu  */
        MENU_CONFIGURATOR_OPENED(
            ICON,
            R.string.close,
            R.drawable.ic_arrow_bottom_light,
            ButtonInput.MENU_CONFIGURATOR
        ),

        /** The menu to access end actions  */
        MENU_END_ACTIONS(
            ICON,
            R.string.gamepad_finish,
            R.drawable.ic_arrow_top_light,
            ButtonInput.MENU_END_ACTIONS
        ),

        /** The end action menu quick item for the opened menu  */
        MENU_END_ACTIONS_OPENED(
            ICON,
            R.string.close,
            R.drawable.ic_arrow_bottom_light,
            ButtonInput.MENU_END_ACTIONS
        ),

        MENU_GENERAL(
            ICON,
            R.string.gamepad_more,
            R.drawable.ic_tools,
            ButtonInput.MENU_GENERAL
        ),
        MENU_GENERAL_OPENED(
            ICON,
            R.string.close,
            R.drawable.ic_close,
            ButtonInput.MENU_GENERAL
        ),
        /**
         * Becomes ICON in a themed bar. buildMenu sets its activation from the project's
         * multi-selection state before building it.
         */
        MULTI_SELECTION(
            type = ICON_FOR_TINT,
            buttonText = R.string.multiselection,
            buttonIcon = R.drawable.ic_multiselection_toggle,
            buttonInput = ButtonInput.PROJECT_TOP_MULTISELECTION,


            drawableTintOverride = R.color.icons_tint_darker_nothing,
            backgroundTintOverride = R.color.buttons_themable_visualization_background_no_activation
        ),

        NEXT_PRODUCT(
            ICON,
            R.string.next,
            R.drawable.ic_arrow_right,
            ButtonInput.NEXT_PRODUCT
        ),

        /** Configure accessories for current furniture button.  */
        POIC(
            type = ICON,
            buttonText = R.string.gamepad_options,
            buttonIcon = R.drawable.ic_config_accessories,
            buttonInput = ButtonInput.POIC,


            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed
        ),

        /** See dimensions for current furniture  */
        POII(
            type = ICON,
            buttonText = R.string.gamepad_dimensions,
            buttonIcon = R.drawable.ic_dimensions,
            buttonInput = ButtonInput.POII,


            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed
        ),

        PREVIOUS_PRODUCT(
            ICON,
            R.string.previous,
            R.drawable.ic_arrow_left,
            ButtonInput.PREVIOUS_PRODUCT
        ),
        /**
         * Same tint set as MULTI_SELECTION; buildMenu activates it from the project's price
         * display setting.
         */
        PRICE_TOGGLE(
            ICON_FOR_TINT,
            R.string.price,
            R.drawable.ic_price_toggle,
            ButtonInput.PRICE_TOGGLE,
            drawableTintOverride = R.color.icons_tint_darker_nothing,
            backgroundTintOverride = R.color.buttons_themable_visualization_background_no_activation
        ),

        /**
         * addProjectButton uses it only for Mode3d ordinal 2 with a frozen VersionData.
         */
        PROJECT_CREATE_CAPTURE(
            type = ICON,
            buttonText = R.string.save,
            buttonIcon = R.drawable.ic_action_pause,
            buttonInput = ButtonInput.PROJECT_CREATE,
            drawableTintOverride = R.color.visualization_icons_tint_emphasis,
            backgroundTintOverride = R.color.buttons_themable_neutral_background
        ),
        PROJECT_CREATE_ROOM(
            ICON,
            R.string.gamepad_project,
            R.drawable.ic_action_save,
            ButtonInput.PROJECT_CREATE
        ),
        PROJECT_EDIT(
            ICON,
            R.string.gamepad_project,
            R.drawable.ic_action_edit,
            ButtonInput.PROJECT_EDIT
        ),

        PROJECT_SAVE(
            ICON,
            R.string.gamepad_project,
            R.drawable.ic_action_save,
            ButtonInput.PROJECT_SAVE
        ),

        /**
         * The only entry with a background-bar tint override. createButton uses it in a themed bar
         * unless its luminance is too close to the bar colour.
         */
        REMOVE_FURNITURE(
            ICON_FOR_TINT,
            R.string.delete,
            R.drawable.ic_delete,
            ButtonInput.REMOVE_FURNITURE,

            drawableTintOverride = R.color.icons_tint_cancel,
            drawableTintOverrideWithBackgroundBar = R.color.buttons_background_cancel,
            backgroundTintOverride = R.color.buttons_background_cancel
        ),

        REPLACE_FURNITURE(
            ICON_EMPHASIS,
            R.string.replace,
            R.drawable.ic_action_replace,
            ButtonInput.REPLACE_FURNITURE
        ),

        RESET(
            ICON,
            R.string.recenter,
            R.drawable.ic_reset,
            ButtonInput.RESET
        ),

        /**
         * Carries the same input as RESET; addReset picks it in AR mode.
         */
        RESET_AR(
            ICON,
            R.string.recenter,
            R.drawable.ic_reset,
            ButtonInput.RESET
        ),
        SCREENSHOTATOR_TOOLS(
            ICON,
            R.string.tools_internal,
            R.drawable.ic_edit,
            ButtonInput.SCREENSHOTATOR_TOOLS_OPENING
        ),

        /** The settings button.  */
        SETTINGS(
            BASIC,
            R.string.parameters,
            0,
            ButtonInput.SETTINGS
        ),
        PHOTO(ICON, R.string.screen_shot, R.drawable.ic_photo, ButtonInput.PHOTO),
        /**
         * Carries ButtonInput.PHOTO like PHOTO, with a different text and icon.
         */
        PHOTO_SHARE(
            ICON,
            R.string.gamepad_share,
            R.drawable.ic_share,
            ButtonInput.PHOTO
        ),

        SWITCH_360(
            ICON,
            R.string.gamepad_switch_3d,
            R.drawable.ic_switch_360,
            ButtonInput.SWITCH_3D
        ),
        SWITCH_AR(
            type = ICON,
            buttonText = R.string.gamepad_switch_ar,
            buttonIcon = R.drawable.ic_switch_cam,
            buttonInput = ButtonInput.SWITCH_3D,


            drawableTintOverride = R.color.visualization_icons_tint_switch_ar,
        ),

        /** Configure shade/texture for current furniture  */
        THEMES(
            ICON,
            R.string.gamepad_shades,
            R.drawable.ic_config_shades,
            ButtonInput.THEMES
        ),

        VIDEOS(
            ICON,
            R.string.videos,
            R.drawable.ic_video_3d,
            ButtonInput.VIDEOS
        ),
        VERTICALITY_VALIDATE(
            ICON,
            android.R.string.ok,
            R.drawable.ic_save,
            ButtonInput.VERTICALITY_VALIDATE
        ),
        WEB(
            ICON,
            R.string.website,
            R.drawable.ic_website_product,
            ButtonInput.WEB
        ),
        /**
         * buildMenu replaces its text with the whitepage string when AR is also offered in the
         * camera menu.
         */
        WHITEPAGE_OPEN_CAMERA(
            ICON,
            R.string.see_at_home,
            R.drawable.ic_whitepage,
            ButtonInput.WHITEPAGE_OPEN_CAMERA
        ),
        /**
         * buttonText -1 is never read, because ROUND_BIG_ICON has no text view and createButton
         * skips the title.
         */
        WHITEPAGE_TAKE_PHOTO(
            type = ROUND_BIG_ICON,
            buttonText = -1,
            buttonIcon = R.drawable.ic_photo,
            buttonInput = ButtonInput.WHITEPAGE_TAKE_PHOTO,
            backgroundTintOverride = R.color.buttons_background_opaque
        ),
        WHITEPAGE_CANCEL(
            type = ICON,
            buttonText = android.R.string.cancel,
            buttonIcon = R.drawable.ic_action_close,
            buttonInput = ButtonInput.WHITEPAGE_CANCEL,
            drawableTintOverride = R.color.button_cancel_stronger_top_color,
            backgroundTintOverride = R.color.buttons_background_cancel_stronger
        );

        /**
         * Plain setter for isActivated. Kotlin names the property's own setter setActivated, so
         * this function does not clash with it.
         */
        fun setIsActivated(isActivated: Boolean) {
            this.isActivated = isActivated
        }
    }

    /**
     * A simple callback.
     */
    fun interface Callback {
        /** Executes the [Callback]  */
        fun execute()
    }

    /**
     * Process-wide state and helpers shared by all instances.
     */
    companion object {
        /**
         * Bundle key under which saveState stores the names of open menus.
         */
        const val OPEN_MENUS_KEY = "ControlsMenuOpenMenus"

        /**
         * For these modes buildMainMenu adds nothing and buildEndActions returns no actions. The
         * configurator and general submenus also stay empty.
         */
        private val modesWithoutMenu: List<Mode3d> = listOf(
            Mode3d.ERASER,
            Mode3d.LINE_EDITOR,
            Mode3d.MASK_EDITOR,
            Mode3d.VERTICALITY,
            Mode3d.WHITEPAGE_CAMERA,
            Mode3d.WHITEPAGE_EDITOR
        )

        /** Cache to speed up resources reading (bool)  */
        val boolResCache: MutableMap<Int, Boolean> = mutableMapOf()
        /**
         * Same cached lookup as getBoolRes, taking the Resources from context.
         */
        fun isBoolResEnabled(context: Context, resId: Int): Boolean {
            return getBoolRes(context.resources, resId)
        }

        /**
         * Caches by resource id alone, so the first value read for an id is kept for the rest of
         * the process, whichever Resources object is passed later.
         */
        fun getBoolRes(res: Resources, @BoolRes resId: Int): Boolean {
            return boolResCache.getOrPut(resId) { res.getBoolean(resId) }
        }

        /**
         * Gives PROJECT_EDIT when automatic project saving is enabled in ModelConfiguration, else
         * PROJECT_SAVE; addProjectButton uses it for Mode3d ordinal 4.
         */
        val defaultProjectButton: ControlButton
            get() {
                // DataCache.instance must be set, as !! throws otherwise, and its VERSION entry
                // must be a VersionData for the cast.
                DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData
                return if (ModelConfiguration.isProjectSavingAutomaticEnabled) {
                    ControlButton.PROJECT_EDIT
                } else {
                    ControlButton.PROJECT_SAVE
                }
            }
    }
}
