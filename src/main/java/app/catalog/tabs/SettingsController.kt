/*
 * Builds the settings screen as a flat list of SettingsItem rows and manages the confirmation and
 * password dialogs around it. rebuildSettingsItems clears the list and, when asked to show
 * everything, appends the sections in a fixed order, giving each row a running position; rows
 * whose value can change elsewhere also go into adjustableItems, which applyAdjustableItems later
 * refreshes. onStoreModeToggled decides whether the full list can be shown or an unlock password
 * must be entered first, and onSettingSelected maps a DialogTag key to turning store mode on or
 * rebuilding the full list. Dialogs are found by tags from DialogTag; onStart reattaches their
 * callbacks and clearDialogListeners detaches them. hasStarted, set in onShown, gates view
 * refreshes and the dialog actions that use the activity.
 */
package app.catalog.tabs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import app.callbacks.PasswordCallback
import com.talrerel.osmose.android.interfaces.controllers.SettingsController as SettingsContract
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.DisplayMode
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsControllerListener
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import app.analytics2.AppController
import app.core.offline.Availability
import app.analytics2.RefreshTarget
import app.client.lib.common.model.helpers.DialogHelper
import core.datalayer.DataCache
import core.datalayer.format.DateFormats
import app.modes.ModeResolver
import app.base.common.storage.prefs.PreferenceStore
import app.internal.common.android.permissions.checks.ActivityLauncher
import app.settings.items.*
import app.ui.dialogs.ConfirmationDialog
import app.ui.dialogs.PasswordDialog
import app.ui.dialogs.QuestionDialog
import app.project.ui.BackgroundStyler
import app.util.CatalogCoefficient
import app.project.ui.ErrorHandler
import app.util.FilterDefaults
import app.util.store.StoreModeManager
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import core.datalayer.cached.VersionData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.text.ParseException
import java.util.Date

/**
 * The instance key chooses the display mode, and DialogTag.tag uses this controller to build its
 * dialog tags. PasswordCallback is implemented through matchesCurrentLogin and onSettingSelected.
 */
class SettingsController(instanceKey: ControllerKey) :
    AbstractController(instanceKey), SettingsContract, PasswordCallback {

    /**
     * This is the backing list that items exposes. rebuildSettingsItems clears it and fills it
     * again in display order, so each row's position matches its index in this list.
     */
    private val settingsItems = ArrayList<SettingsItem>()
    /**
     * Maps a section marker to the row to scroll to and the row to focus. A LinkedHashMap keeps
     * markers in insertion order. It is cleared on every rebuild and is filled only for
     * SettingsSectionMarker.ECOLIX_ACCOUNT, so onMarkerSelected ignores every other marker.
     */
    private val markerEntries =
        LinkedHashMap<SettingsSectionMarker, Pair<SettingsItem, SettingsItem>>()

    /**
     * SETTINGS_IN_ACTIVITY gives FULL_MODE, and every other key gives LIVE_MODE. The value is
     * fixed when the controller is built.
     */
    override val displayMode = if (instanceKey == ControllerKey.SETTINGS_IN_ACTIVITY) {
        DisplayMode.FULL_MODE
    } else {
        DisplayMode.LIVE_MODE
    }

    /**
     * Set through attachView and may be null; each use checks for null first, so refreshes are
     * skipped while no view is attached.
     */
    private var view: SettingsControllerListener? = null

    /**
     * Holds the sliders, spinners, decimal and price rows whose shown value can change without the
     * user touching that row. The 10 is only an initial capacity, not a limit.
     */
    private val adjustableItems =
        ArrayList<SettingsItem>(10) // Settings refreshed by applyAdjustableItems

    /**
     * clearDialogListeners clears this queue, and toggleStoreMode runs the StoreModeStarter task
     * through it under that name.
     */
    private val taskQueue = DialogHelper() // For managing background tasks

    /**
     * Returns the same ArrayList instance, not a copy, so a holder of this list sees the contents
     * change after each rebuild.
     */
    override val items: List<SettingsItem>
        get() = settingsItems

    /**
     * Both sides are turned null-safe before the comparison: a null stored password becomes "" and
     * a null input becomes "". For example, no saved password and an empty input match, while a
     * saved "abc" and a null input do not.
     */
    override fun matchesCurrentLogin(password: CharSequence?) =
        Strings.nullToEmpty(PreferenceStore.getPassword()) == password?.toString().orEmpty()

    override fun onMarkerSelected(marker: SettingsSectionMarker) {
        // Scrolling needs a shown screen and an attached view; before onShown, or with no view,
        // the request is dropped and not queued.
        if (!hasStarted || view == null) {
            return
        }
        // A marker without a row pair from the last rebuild, for example when its section's flag
        // was off, is ignored.
        val target = markerEntries[marker] ?: return
        val (scrollTarget, focusTarget) = target
        // The pair's first row is the scroll target and its second row takes focus; for the
        // account section that is the title and then the login field.
        view!!.scrollToSection(scrollTarget, focusTarget)
    }

    /**
     * Rebuilds the settings, asking for the unlock password first when the store mode is enabled
     */
    override fun onStoreModeToggled() {
        // The state is read before any dialog is shown, and it decides both whether to ask for the
        // password and which kind of list to build below.
        val wasStoreModeEnabled = Model.controller().isStoreModeEnabled

        // The unlock dialog is looked up by tag first, so a dialog already restored by the
        // fragment manager, for example after a rotation, is not shown a second time.
        if (wasStoreModeEnabled &&
            (activity!!.supportFragmentManager.findFragmentByTag(DialogTag.PASSWORD_UNLOCK.tag(this))
                    as PasswordDialog?) == null) {
            // The settings must be unlocked
            val dialog: PasswordDialog = PasswordDialog.newInstance(
                ScreenHelpers.getControllerString(
                    this, R.string.unlock_setting
                ),
                ScreenHelpers.getControllerString(
                    this, R.string.please_enter_password
                ),
                ScreenHelpers.getControllerString(
                    this, R.string.unlock
                ), DialogTag.PASSWORD_UNLOCK
            )
            // Not cancelable, so the dialog closes only through its buttons; the negative button
            // goes to passwordUnlockListener, which leaves the screen.
            dialog.isCancelable = false
            dialog.show(activity!!.supportFragmentManager, DialogTag.PASSWORD_UNLOCK.tag(this))
            // Callback and controller are plain fields on the dialog instance, so onStart sets
            // them again when the fragment is recreated.
            dialog.resultCallback = passwordUnlockListener
            dialog.controller = this
        }

        // With store mode on, displayStoreMode is false: the list is cleared and left empty until
        // the unlock path calls onSettingSelected with PASSWORD_UNLOCK, which rebuilds it with
        // true. With store mode off, the full list is built at once.
        rebuildSettingsItems(!wasStoreModeEnabled)
    }

    /**
     * Passing null detaches the view; later refreshes then skip it.
     */
    override fun attachView(view: SettingsControllerListener?) {
        this.view = view
    }

    /**
     * Detaches this controller from every dialog still held by the fragment manager, so a dialog
     * answered later does not call back into a controller that is going away.
     */
    override fun clearDialogListeners() {
        val fragmentManager = activity!!.supportFragmentManager
        for (tag in DialogTag.values()) {
            // Every DialogTag is tried; a tag with no fragment is skipped. Each fragment found is
            // cast to ConfirmationDialog so its callback can be cleared.
            val dialog = fragmentManager.findFragmentByTag(tag.tag(this)) as ConfirmationDialog?
            if (dialog == null) {
                continue
            }
            dialog.resultCallback = null
            // Only password dialogs hold a controller reference; onStart gives it back to them.
            if (dialog is PasswordDialog) {
                dialog.controller = null
            }
        }
        // Clearing the queue follows the listener removal, so queued work such as StoreModeStarter
        // is also dropped with the dialogs.
        taskQueue.clear()
    }

    /**
     * Create a SettingItem with spinner
     *
     * @param position item position on the list
     * @param name     item name
     * @param key      shared preference key
     * @param contents string resources of the choices
     * @return a new Spinner item
     */
    fun createSpinnerItem(
        position: Int, name: String, key: String?,
        @StringRes vararg contents: Int
    ): SpinnerSetting {
        // Each spinner row gets its own adapter that uses the platform's plain spinner layouts.
        val quality = ArrayAdapter<String>(
            activity!!, android.R.layout.simple_spinner_item
        )
        val qualityValues: MutableList<String> = ArrayList(contents.size)
        for (res in contents) {
            // Labels follow the order of the vararg resources, so label i belongs to stored index
            // i; for example low, medium, high give 0, 1, 2.
            qualityValues.add(ScreenHelpers.getControllerString(this, res).capitalize())
        }
        quality.addAll(qualityValues)
        quality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The getter reads the saved index for this key each time the row needs it. The listener
        // below writes the index straight back under the same key, so there is no separate save
        // step.
        return SpinnerSetting(activity!!,
            position, name, { context: Context -> PreferenceStore.getSelection(context, key) },
            quality, object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long
                ) {
                    // The stored value is the index in contents, so reordering the resource
                    // arguments changes what saved indices mean. The view is null while the list
                    // has no selected view yet, so the context is the list's.
                    PreferenceStore.setSelection(parent.context, key, position)
                }

                // Clearing the selection leaves the saved index as it is.
                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Nothing
                }
            })
    }

    /**
     * Force a catalog update when one is needed
     */
    fun refreshCatalogIfNeeded() {
        // The check and the forced update both go through the shared AppController instance; when
        // the catalog is not outdated nothing happens.
        if (AppController.instance!!.isOutdated()) {
            AppController.instance!!.forceUpdate()
        }
    }

    /**
     * Reflect changes of the adjustable items
     */
    fun applyAdjustableItems() {
        // Before onShown there may be no activity ready to refresh against, so the call does
        // nothing and is not queued.
        if (!hasStarted) {
            return
        }
        // Each registered row reloads its value from the activity before the view redraws, so the
        // view shows the new values.
        for (item in adjustableItems) {
            item.refresh(activity!!)
        }
        // Runs after the rows are refreshed, so the view redraws with values already reloaded.
        if (view != null) {
            view!!.refreshItems()
        }
    }

    /**
     * Marks the screen as shown, which enables the refreshes and actions guarded by hasStarted.
     */
    override fun onShown() {
        setOpeningMode(BaseFragment.OpeningMode.NORMAL)
        // Set after the opening mode, so nothing gated on hasStarted runs before the mode is
        // applied.
        hasStarted = true
    }

    /**
     * displayStoreMode true builds every section; false leaves the list empty, which is how the
     * locked store-mode screen shows no settings. In both cases the activity listeners are
     * refreshed at the end once the screen has started.
     */
    fun rebuildSettingsItems(displayStoreMode: Boolean) { // Clear the list
        // Each added row takes ++currentPosition, so the first row gets 0 and later rows count up
        // by one.
        var currentPosition = 0 // Position counter for the list
        // Both collections are cleared together so that no marker points at a row from an earlier
        // build.
        settingsItems.clear()
        markerEntries.clear()

        // Everything up to the final refresh sits inside this branch.
        if (displayStoreMode) {
            // Read once and used to hide the user block, the last-update row, the screenshot,
            // filter and price tools, and the advanced settings in the public build.
            val isPublicApp = getBool(R.bool.is_public_app)

            // User
            if (!isPublicApp) {
                val login = ScreenHelpers.getControllerString(this, R.string.default_login)
                val password = ScreenHelpers.getControllerString(this, R.string.default_password)
                // The user block appears only when the default login or password resource is blank
                // or whitespace, that is when no built-in account is configured.
                if (login.isBlank() || password.isBlank()) {
                    // Setting the counter to size - 1 makes the next ++currentPosition equal the
                    // index the new row will take. On an empty list that is -1, so the separator
                    // gets 0.
                    currentPosition = settingsItems.size - 1
                    settingsItems.add(SeparatorSetting(++currentPosition))
                    settingsItems.add(
                            TitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.user_information
                                    )
                            )
                    )
                    settingsItems.add(
                            TextSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.email
                                    ),
                                    PreferenceStore.getEmail().orEmpty() // email
                            )
                    )
                    settingsItems.add(
                            ButtonSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this, R.string.log_out
                                    ),
                                    LogoutClickListener(this)
                            )
                    )
                }
            }

            // Contents
            currentPosition = settingsItems.size - 1
            settingsItems.add(SeparatorSetting(++currentPosition))
            settingsItems.add(
                    TitleSetting(
                            ++currentPosition,
                            ScreenHelpers.getControllerString(
                                    this,
                                    R.string.content_management
                            )
                    )
            )

            // Last update date time block
            if (!isPublicApp) {
                // The raw stored string is read directly instead of through a typed getter,
                // because an unparsable value has to be detected and reset here.
                val lastCacheUpdateTime =
                        PreferenceStore.preferences.getString("LAST_CACHE_UPDATE", null)
                var lastCacheUpdate: Date? = null
                // With no stored value, lastCacheUpdate stays null and the row shows "-".
                if (lastCacheUpdateTime != null) {
                    try {
                        // A value that does not parse is erased, so the next rebuild also shows
                        // "-" and does not hit the same error again.
                        lastCacheUpdate = DateFormats.parse(lastCacheUpdateTime)
                    } catch (exception: ParseException) {
                        // The stored value can't be parsed: reset the preference
                        PreferenceStore.setLastCacheUpdate(null)
                    }
                }
                // The date is formatted back with the same DateFormats used for parsing, so the
                // row shows a value that went through a full parse and format.
                settingsItems.add(TextSetting(++currentPosition,
                        ScreenHelpers.asLabel(
                                ScreenHelpers.getControllerString(
                                        this, R.string.sentence_catalog_last_update
                                )
                        ),
                        if (lastCacheUpdate != null) DateFormats.format(lastCacheUpdate) else "-"
                ))
            }

            // The label is filled only when the activity's lazyFlag is true, and is empty
            // otherwise; the button text is the same string either way. The integer in
            // ControllerAction picks which action runs.
            settingsItems.add(
                    ButtonLabelSetting(
                            ++currentPosition,
                            if (activity!!.lazyFlag.value) ScreenHelpers.getControllerString(
                                    this, R.string.update_catalog
                            ) else "",
                            ScreenHelpers.getControllerString(
                                    this, R.string.update_catalog
                            ),
                            ControllerAction(0, this)  // actionUpdateCatalog
                    )
            )

            // The change-catalog button is added only when the model's catalog access chooser is
            // on, and uses action code 1.
            if (Model.controller().isCatalogAccessChooserEnabled) {
                settingsItems.add(
                        ButtonLabelSetting(
                                ++currentPosition,
                                if (activity!!.lazyFlag.value) ScreenHelpers.getControllerString(
                                        this, R.string.catalog_change
                                ) else "",
                                ScreenHelpers.getControllerString(
                                        this, R.string.catalog_change
                                ),
                                ControllerAction(1, this)  // actionChangeCatalog
                        )
                )
            }

            // Offline download block
            if (ScreenHelpers.isOfflineDownloadEnabled(
                            activity!!.resources,
                            true
                    )
            ) {
                // HIDDEN adds no offline row. Every other availability value adds the download-all
                // button below.
                val availability = AppController.instance!!.getOfflineAvailability()
                if (availability != Availability.HIDDEN) {
                    // ENABLED means offline data can still be turned on: the label says a
                    // connection is needed, in orange, and the button is active. Any other visible
                    // value shows the usable-without-connection label in light green, with the
                    // button inactive.
                    val isOfflineCacheActivable = availability == Availability.ENABLED
                    val offlineDescriptionId: Int =
                            if (isOfflineCacheActivable) R.string.connection_required else R.string.usable_without_connection
                    val textColorId: Int =
                            if (isOfflineCacheActivable) R.color.orange_700 else R.color.light_green_700
                    // The last two arguments are the activable flag and the text color chosen
                    // above, so the label and the button state always come from the same
                    // availability value.
                    settingsItems.add(
                            ButtonLabelSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this, offlineDescriptionId
                                    ),
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.download_all
                                    ),
                                    ControllerAction(2, this),  // actionDownloadAll
                                    isOfflineCacheActivable,
                                    textColorId
                            )
                    )
                }
            }

            // Help block
            settingsItems.add(
                    SwitchSetting(
                            activity!!, ++currentPosition,
                            ScreenHelpers.getControllerString(
                                    this,
                                    R.string.general_help
                            ),
                            HelpListener, HelpSwitchListener
                    )
            )
            val introVideoPath: String? = VideoPlayer.homeVideoUrl(activity!!)
            if (introVideoPath != null) {
                // The listener gets the replay row's own position, since currentPosition was just
                // incremented for this row when the listener is built. The row is skipped when no
                // intro video path exists.
                settingsItems.add(
                        ButtonLabelSetting(
                                ++currentPosition,
                                ScreenHelpers.getControllerString(this, R.string.introducing_video),
                                ScreenHelpers.getControllerString(this, R.string.replay),
                                IntroVideoListener(introVideoPath, this, currentPosition)
                        )
                )
            }

            // Screenshot generation
            if (!isPublicApp) {
                // Screenshot tools need both the private build and the screenshot generator
                // configuration flag.
                if (ModelConfiguration.isScreenshotGenerator) {
                    // Starts a new section, setting the counter back to the list size so positions
                    // follow indices.
                    currentPosition = settingsItems.size - 1
                    settingsItems.add(SeparatorSetting(++currentPosition))
                    // The two angle rows share the same DecimalRange arguments; each getter and
                    // setter pair names the value it reads and writes.
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!, ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_view_angle_horizontal
                                    ),
                                    ScreenshotGetter.HORIZONTAL_ANGLE,
                                    ScreenshotSetter.HORIZONTAL_ANGLE,
                                    DecimalSetting.DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO)
                            )
                    )
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_view_angle_vertical
                                    ),
                                    ScreenshotGetter.VERTICAL_ANGLE,
                                    ScreenshotSetter.VERTICAL_ANGLE,
                                    DecimalSetting.DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO)
                            )
                    )
                    // BigDecimal(2.0) and BigDecimal(0.5) come from doubles that are exact in
                    // binary, so these bounds hold exactly those values.
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_distance
                                    ),
                                    ScreenshotGetter.DISTANCE,
                                    ScreenshotSetter.DISTANCE,
                                    DecimalSetting.DecimalRange(1, 1, BigDecimal(2.0), BigDecimal(0.5))
                            )
                    )
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_fov_factor
                                    ),
                                    ScreenshotGetter.FOV_FACTOR,
                                    ScreenshotSetter.FOV_FACTOR,
                                    DecimalSetting.DecimalRange(1, 1, BigDecimal(6.0), BigDecimal(1.0))
                            )
                    )
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_resolution_x
                                    ),
                                    ScreenshotGetter.RESOLUTION_X,
                                    ScreenshotSetter.RESOLUTION_X,
                                    DecimalSetting.DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO)
                            )
                    )
                    settingsItems.add(
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_resolution_y
                                    ),
                                    ScreenshotGetter.RESOLUTION_Y,
                                    ScreenshotSetter.RESOLUTION_Y,
                                    DecimalSetting.DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO)
                            )
                    )
                    settingsItems.add(
                            SwitchSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_transparent
                                    ),
                                    ScreenshotTransparentGetter,
                                    ScreenshotTransparentToggle
                            )
                    )
                    // The overlay choices come from a string array resource, and the row's
                    // position in that array is what the overlay getter and listener work with.
                    val overlayAdapter = ArrayAdapter<String>(
                            activity!!, android.R.layout.simple_spinner_item
                    )
                    // The spread operator turns the resource array into the list that addAll
                    // expects.
                    overlayAdapter.addAll(
                            listOf(*getStringArray(R.array.tools_screenshot_overlay_values))
                    )
                    overlayAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item
                    )
                    settingsItems.add(
                            SpinnerSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_overlay
                                    ),
                                    ScreenshotOverlayGetter,
                                    overlayAdapter,
                                    ScreenshotOverlayListener(this)
                            )
                    )
                    val dimensionsAdapter = ArrayAdapter<String>(
                            activity!!, android.R.layout.simple_spinner_item
                    )
                    dimensionsAdapter.addAll(
                            listOf(*getStringArray(R.array.tools_screenshot_dimensions_values))
                    )
                    dimensionsAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item
                    )
                    settingsItems.add(
                            SpinnerSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_screenshot_dimensions
                                    ),
                                    ScreenshotDimensionsGetter,
                                    dimensionsAdapter,
                                    ScreenshotDimensionsListener(this)
                            )
                    )
                }
                // The cached version data is cast straight to VersionData; its settings decide
                // whether the rendering filter section appears.
                val version = DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData
                val displayAdvancedSettings = version.settings.displayAdvancedSettings
                // The section shows when the server settings allow advanced settings or when the
                // app is debuggable, even if the flag is off.
                if (displayAdvancedSettings || TalrerelApplication.isDebuggable(activity!!)) {
                    currentPosition = settingsItems.size - 1
                    settingsItems.add(SeparatorSetting(++currentPosition))
                    settingsItems.add(
                            TitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_rendering_filters
                                    )
                            )
                    )
                    // The antialiasing switch is not added to adjustableItems, so
                    // applyAdjustableItems does not refresh it.
                    val antialiasing =
                            SwitchSetting(
                                    activity!!, ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_antialiasing
                                    ),
                                    AntialiasingGetter,
                                    AntialiasingListener(this)
                            )
                    settingsItems.add(antialiasing)
                    // The three sliders share the same step and decimal arguments; their
                    // ImageAdjustmentListener codes are 0, 1 and 2, in order, for luminosity,
                    // contrast and saturation.
                    val luminosity =
                            SliderSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.asLabel(
                                            ScreenHelpers.getControllerString(
                                                    this,
                                                    R.string.tools_luminosity
                                            )
                                    ),
                                    -0.3,
                                    1.0,
                                    0.01,
                                    2,
                                    ImageAdjustment.LUMINOSITY,
                                    ImageAdjustmentListener(0, this)
                            )
                    settingsItems.add(luminosity)
                    // Registered so that applyAdjustableItems can reload its value after it
                    // changes outside the slider.
                    adjustableItems.add(luminosity)
                    val contrast =
                            SliderSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.asLabel(
                                            ScreenHelpers.getControllerString(
                                                    this,
                                                    R.string.tools_contrast
                                            )
                                    ),
                                    0.0,
                                    5.0,
                                    0.01,
                                    2,
                                    ImageAdjustment.CONTRAST,
                                    ImageAdjustmentListener(1, this)
                            )
                    settingsItems.add(contrast)
                    adjustableItems.add(contrast)
                    val saturation =
                            SliderSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.asLabel(
                                            ScreenHelpers.getControllerString(
                                                    this,
                                                    R.string.tools_saturation
                                            )
                                    ),
                                    0.0,
                                    10.0,
                                    0.01,
                                    2,
                                    ImageAdjustment.SATURATION,
                                    ImageAdjustmentListener(2, this)
                            )
                    settingsItems.add(saturation)
                    adjustableItems.add(saturation)
                    // The reset button comes after the three sliders it relates to; its label is
                    // capitalized because the resource string may not be.
                    settingsItems.add(
                            ButtonSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_default_rendering
                                    ).capitalize(),
                                    DefaultToneListener(this)
                            )
                    )
                }
                // The filter tuning section is controlled by a boolean resource, not by server
                // data.
                if (getBool(R.bool.enable_rd_functionnalities)) {
                    currentPosition = settingsItems.size - 1
                    settingsItems.add(SeparatorSetting(++currentPosition))
                    settingsItems.add(
                            TitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(this, R.string.filters)
                            )
                    )
                    settingsItems.add(
                            ButtonSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this, R.string.default_values
                                    ),
                                    FilterDefaultsClickListener(this)
                            )
                    )

                    // Filter order
                    val orderAdapter = ArrayAdapter<String>(
                            activity!!, android.R.layout.simple_spinner_item
                    )
                    orderAdapter.addAll(
                            listOf(*getStringArray(R.array.filter_order_values))
                    )
                    orderAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item
                    )
                    // The order spinner reads and writes through helper objects that are given
                    // this controller, and it is registered so that a reset of the defaults can
                    // refresh it.
                    val filterSpinner =
                            SpinnerSetting(
                                    activity!!, ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_order
                                    ),
                                    FilterOrderIndexGetter(this),
                                    orderAdapter,
                                    FilterOrderIndexSetter(this)
                            )
                    settingsItems.add(filterSpinner)
                    // Every filter row in this section also goes into adjustableItems, so a reset
                    // through FilterDefaultsClickListener can be reflected by
                    // applyAdjustableItems.
                    adjustableItems.add(filterSpinner)

                    // Rotation
                    settingsItems.add(
                            SubtitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_rotation
                                    )
                            )
                    )
                    // FilterCutoffListener codes are not in row order: rotation rows use 2, 3 and
                    // 4, and translation rows use 5, 0 and 1. When moving a row, keep each code
                    // with its matching FilterCutoffGetter constant.
                    val rotationCutoffMinGHat =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_Fcutoffmin
                                    ),
                                    FilterCutoffGetter.ROTATION_CUTOFF_MIN,
                                    FilterCutoffListener(2, this),
                                    DecimalSetting.DecimalRange(
                                            3, 3, FilterDefaults.ROTATION_CUTOFF_MIN_MAX,
                                            FilterDefaults.ROTATION_CUTOFF_MIN_MIN
                                    )
                            )
                    settingsItems.add(rotationCutoffMinGHat)
                    adjustableItems.add(rotationCutoffMinGHat)

                    val rotationBetaG =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_beta
                                    ),
                                    FilterCutoffGetter.ROTATION_BETA,
                                    FilterCutoffListener(3, this),
                                    DecimalSetting.DecimalRange(
                                            3, 3, FilterDefaults.ROTATION_BETA_MAX,
                                            FilterDefaults.ROTATION_BETA_MIN
                                    )
                            )
                    settingsItems.add(rotationBetaG)
                    adjustableItems.add(rotationBetaG)

                    val rotationDcutoffG =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_dcutoff
                                    ),
                                    FilterCutoffGetter.ROTATION_DCUTOFF,
                                    FilterCutoffListener(4, this),
                                    DecimalSetting.DecimalRange(
                                            3, 2, FilterDefaults.ROTATION_DCUTOFF_MAX,
                                            FilterDefaults.ROTATION_DCUTOFF_MIN
                                    )
                            )
                    settingsItems.add(rotationDcutoffG)
                    adjustableItems.add(rotationDcutoffG)

                    // Translation
                    settingsItems.add(
                            SubtitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_translation
                                    )
                            )
                    )
                    // The translation rows reuse the rotation labels, so only the subtitle above
                    // tells the two groups apart on screen.
                    val translationCutoffMinThetaM =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_Fcutoffmin
                                    ),
                                    FilterCutoffGetter.TRANSLATION_CUTOFF_MIN,
                                    FilterCutoffListener(5, this),
                                    DecimalSetting.DecimalRange(
                                            3, 3, FilterDefaults.TRANSLATION_CUTOFF_MIN_MAX,
                                            FilterDefaults.TRANSLATION_CUTOFF_MIN_MIN
                                    )
                            )
                    settingsItems.add(translationCutoffMinThetaM)
                    adjustableItems.add(translationCutoffMinThetaM)

                    val translationBetaT =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_beta
                                    ),
                                    FilterCutoffGetter.TRANSLATION_BETA,
                                    FilterCutoffListener(0, this),
                                    DecimalSetting.DecimalRange(
                                            3, 3, FilterDefaults.TRANSLATION_BETA_MAX,
                                            FilterDefaults.TRANSLATION_BETA_MIN
                                    )
                            )
                    settingsItems.add(translationBetaT)
                    adjustableItems.add(translationBetaT)

                    val translationDcutoffT =
                            DecimalSetting(
                                    activity!!,
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.tools_filter_dcutoff
                                    ),
                                    FilterCutoffGetter.TRANSLATION_DCUTOFF,
                                    FilterCutoffListener(1, this),
                                    DecimalSetting.DecimalRange(
                                            3, 2, FilterDefaults.TRANSLATION_DCUTOFF_MAX,
                                            FilterDefaults.TRANSLATION_DCUTOFF_MIN
                                    )
                            )
                    settingsItems.add(translationDcutoffT)
                    adjustableItems.add(translationDcutoffT)
                }

                // Price
                val priceVersion = DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData
                // Prices need both the pro-app server setting and the configured price flag; the
                // version data is fetched again here and not reused from above.
                if (priceVersion.settings.enableProApp && ModelConfiguration.arePricesEnabled) {
                    currentPosition = settingsItems.size - 1
                    settingsItems.add(SeparatorSetting(++currentPosition))
                    settingsItems.add(
                            TitleSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this,
                                            R.string.prices_management
                                    )
                            )
                    )
                    // Catalogs are loaded with findAll(false), and the list drives both the
                    // defaults button and one group of rows per catalog.
                    val catalogs: List<Catalog> = DataCache.instance!!
                            .getCatalogs()
                            .findAll(false)
                    // Per-catalog subtitles are added only when there is more than one catalog.
                    // For example, one catalog gives no subtitle, and three catalogs give three
                    // subtitles, one before each group.
                    val multipleCatalogs = catalogs.size > 1
                    settingsItems.add(
                            ButtonSetting(
                                    ++currentPosition,
                                    ScreenHelpers.getControllerString(
                                            this, R.string.default_values
                                    ),
                                    DefaultCatalogsListener(this, catalogs)
                            )
                    )
                    // Each catalog's rows are built in the order display switch, optional
                    // always-display switch, optional coefficient.
                    for (catalog in catalogs) {
                        if (multipleCatalogs) { // Title of the groups
                            settingsItems.add(
                                    SubtitleSetting(
                                            ++currentPosition,
                                            catalog.name
                                    )
                            )
                        }
                        // CatalogPriceAction and CatalogPriceListener both use code 0 here and 1
                        // for the always-display row, so each switch reads and writes its own
                        // value.
                        val displayPricesItem =
                                SwitchSetting(
                                        activity!!, ++currentPosition,
                                        ScreenHelpers.getControllerString(
                                                this, R.string.display_prices
                                        ),
                                        CatalogPriceAction(0, catalog),
                                        CatalogPriceListener(0, this, catalog)
                                )
                        // This row and the rows below are added to adjustableItems before
                        // settingsItems; the order of the two lists is independent.
                        adjustableItems.add(displayPricesItem)
                        settingsItems.add(displayPricesItem)
                        // The extra switch appears only when the resource flag allows it and the
                        // catalog's currency differs from the default currency, since a catalog
                        // already priced in that currency needs no conversion switch.
                        if (getBool(R.bool.enable_always_display_prices_in) &&
                                catalog.safeCurrency() != PreferenceStore.getDefaultCurrency()) {
                            // The label is the resource text, a space and the default currency,
                            // for example a label followed by " EUR" when the default is EUR.
                            val alwaysDisplayPrices = ScreenHelpers.getControllerString(
                                    this, R.string.always_display_prices_in
                            ) + " " + PreferenceStore.getDefaultCurrency()
                            val alwaysDisplayPricesItem =
                                    SwitchSetting(
                                            activity!!, ++currentPosition,
                                            alwaysDisplayPrices,
                                            CatalogPriceAction(1, catalog),
                                            CatalogPriceListener(1, this, catalog)
                                    )
                            adjustableItems.add(alwaysDisplayPricesItem)
                            settingsItems.add(alwaysDisplayPricesItem)
                        }
                        // The coefficient row shows unless the hide flag is set; its DecimalRange
                        // uses CatalogCoefficient's MAX and MIN.
                        if (!getBool(R.bool.hide_price_coefficient)) {
                            val priceCoefficient =
                                    DecimalSetting(
                                            activity!!, ++currentPosition,
                                            ScreenHelpers.getControllerString(
                                                    this, R.string.catalog_coefficient
                                            ),
                                            CatalogCoefficientGetter(catalog),
                                            CatalogScaleAction(catalog),
                                            DecimalSetting.DecimalRange(
                                                    2, 3, CatalogCoefficient.MAX, CatalogCoefficient.MIN
                                            )
                                    )
                            adjustableItems.add(priceCoefficient)
                            settingsItems.add(priceCoefficient)
                        }
                    }
                }
            }

            // Advanced settings
            if (!isPublicApp) {
                // Starts the advanced section. The quality and sensibility spinners below go
                // through createSpinnerItem, so they store indices 0 to 2 for low, medium, high
                // under RENDERER_QUALITY and RENDERER_CAMERA_SENSIBILITY.
                currentPosition = settingsItems.size - 1
                settingsItems.add(SeparatorSetting(++currentPosition))
                settingsItems.add(
                        TitleSetting(
                                ++currentPosition,
                                ScreenHelpers.getControllerString(
                                        this,
                                        R.string.advanced_settings
                                )
                        )
                )

                // Rendering quality
                settingsItems.add(
                        createSpinnerItem(
                                ++currentPosition,
                                ScreenHelpers.getControllerString(this, R.string.rendering_quality),
                                "RENDERER_QUALITY", R.string.low, R.string.medium, R.string.high
                        )
                )

                // Camera sensibility
                settingsItems.add(
                        createSpinnerItem(
                                ++currentPosition,
                                ScreenHelpers.getControllerString(this, R.string.renderer_sensibility),
                                "RENDERER_CAMERA_SENSIBILITY", R.string.low, R.string.medium,
                                R.string.high
                        )
                )

                // Catalog view mode
                if (PreferenceStore.getModes(activity!!)
                        .contains(Mode3d.AR) && ErrorHandler.arSupported) {
                    // Inside the AR check above, the mode spinner is added only when the app is
                    // not debuggable.
                    if (!TalrerelApplication.isDebuggable(activity!!)) {
                        // The spinner labels come from a string array resource copied into a
                        // mutable list, so an entry can be removed before it reaches the adapter.
                        val modes = ArrayAdapter<String>(
                                activity!!, android.R.layout.simple_spinner_item
                        )
                        val values: MutableList<String> = Lists.newArrayList(
                                listOf(*getStringArray(R.array.tools_catalog_view_mode))
                        )
                        // isAvailable is passed to both the getter and the listener so that both
                        // read and write the same index layout.
                        val isAvailable = PreferenceStore.getModes(activity!!)
                                .contains(Mode3d.AR)
                        if (!isAvailable) {
                            values.removeAt(1)
                        }
                        modes.addAll(values)
                        modes.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item
                        )
                        // The mode selector is not put in adjustableItems.
                        val modeSelector =
                                SpinnerSetting(
                                        activity!!, ++currentPosition,
                                        ScreenHelpers.getControllerString(
                                                this,
                                                R.string.tools_visualization_mode
                                        ),
                                        VisualizationModeGetter(isAvailable),
                                        modes,
                                        VisualizationModeListener(this, isAvailable)
                                )
                        settingsItems.add(modeSelector)
                    }
                }

                // Set the maximum number of furnitures when creating a composition
                val versionData =
                    DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData
                // The furniture limit row appears only when the version data reports a composition
                // limit.
                if (versionData.hasCompositionLimit()) {
                    // MaxCountReader and MaxCountWriter load and save the value shown in this row.
                    val maxFurniture = DecimalSetting(
                            activity!!, ++currentPosition,
                            ScreenHelpers.getControllerString(
                                    this,
                                    R.string.maximum_furniture_composition
                            ),
                            MaxCountReader,
                            MaxCountWriter,
                            DecimalSetting.DecimalRange(
                                    0, 2,
                                    BigDecimal(99),
                                    BigDecimal.ONE
                            )
                    )
                    settingsItems.add(maxFurniture)
                }

                // Ecolix Account
                if (getBool(R.bool.show_ecolix_parameters)) {
                    // The title is kept in a local, along with the login field below, because both
                    // are needed for the marker pair at the end of this block.
                    val ecolixTitle: TitleSetting =
                            TitleSetting(++currentPosition, ScreenHelpers.getControllerString(this, R.string.ecolix_account))
                    settingsItems.add(ecolixTitle)

                    // The boolean argument is false for the identifier and store code fields and
                    // true for the password field.
                    val ecolixLogin: EditTextSetting = EditTextSetting(
                            activity!!,
                            ++currentPosition,
                            ScreenHelpers.getControllerString(this, R.string.identifier),
                            false,
                            EcolixGetter.LOGIN,
                            EcolixSetter.LOGIN
                    )
                    settingsItems.add(ecolixLogin)

                    // The password field is the only field in this block built with true.
                    val ecolixPassword: EditTextSetting = EditTextSetting(
                            activity!!,
                            ++currentPosition,
                            ScreenHelpers.getControllerString(this, R.string.password),
                            true,
                            EcolixGetter.PASSWORD,
                            EcolixSetter.PASSWORD
                    )
                    settingsItems.add(ecolixPassword)

                    val ecolixStore: EditTextSetting = EditTextSetting(
                            activity!!,
                            ++currentPosition,
                            ScreenHelpers.getControllerString(this, R.string.store_code),
                            false,
                            EcolixGetter.STORE_CODE,
                            EcolixSetter.STORE_CODE
                    )
                    settingsItems.add(ecolixStore)

                    // Registers the scroll and focus pair that onMarkerSelected uses, so a request
                    // for this section scrolls to the title and focuses the login field.
                    markerEntries[SettingsSectionMarker.ECOLIX_ACCOUNT] =
                            Pair(ecolixTitle, ecolixLogin)
                }

                // Store mode
                if (StoreModeManager.from(activity!!).isAvailable()) {
                    // The switch reads its state from StoreModeChecker, and
                    // StoreModeToggleListener receives this controller so that a change can reach
                    // toggleStoreMode.
                    settingsItems.add(
                        SwitchSetting(
                                activity!!, ++currentPosition,
                                ScreenHelpers.getControllerString(this, R.string.store_mode),
                                StoreModeChecker,
                                StoreModeToggleListener(this)
                        )
                    )
                }
            }

            // Licences block
            currentPosition = settingsItems.size - 1
            // Starts the about section after the counter is set back to the list size, so this
            // section begins at the next index, whatever optional rows were added or skipped
            // above.
            settingsItems.add(SeparatorSetting(++currentPosition))
            settingsItems.add(TitleSetting(++currentPosition, ScreenHelpers.getControllerString(this, R.string.about)))
            // The terms of use are only shown when a company name is set
            val hideTermsButton =
                    ScreenHelpers.getControllerString(this, R.string.terms_of_use_company_name).length <= 0
            // The terms button shows only when the company name resource is not empty.
            if (!hideTermsButton) {
                settingsItems.add(
                        ButtonLabelSetting(
                                ++currentPosition,
                                ScreenHelpers.getControllerString(this, R.string.display_cgu),
                                ScreenHelpers.getControllerString(this, R.string.display_cgu),
                                TermsListener(this)  // actionDisplayCGU
                        )
                )
            }

            // Software version, cached or direct JSON
            settingsItems.add(
                    TextSetting(
                            ++currentPosition,
                            ScreenHelpers.getControllerString(this, R.string.software_version),
                            StringBuilder("11321-").append(if (Model.controller().isCachedJsonEnabled) "cached" else "direct").toString()
                    )
            )

            // Licenses
            settingsItems.add(SeparatorSetting(++currentPosition))
            // The version row before this pair shows a fixed prefix joined to "cached" or
            // "direct", depending on isCachedJsonEnabled. The licenses start their own separator
            // and title without setting the counter back.
            settingsItems.add(TitleSetting(++currentPosition, ScreenHelpers.getControllerString(this, R.string.licenses)))

            // Setup licences
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Apache Commons IO", R.raw.apache_2_license
                    )
            )
            // A divider goes between each pair of license rows, but not after the last one, which
            // the file row follows.
            settingsItems.add(LicenseDivider(++currentPosition))

            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Efficient Java Matrix Library",
                            R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))

            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "ExoPlayer", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))

            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Flexible Adapter", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))

            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Glide", R.raw.glide_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Guava", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "libGDX", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "OkHttp", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            ScreenHelpers.getControllerString(this, R.string.font_licenses), R.raw.fonts
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "Retrofit", R.raw.apache_2_license
                    )
            )
            settingsItems.add(LicenseDivider(++currentPosition))
            settingsItems.add(
                    LicenseSetting(
                            ++currentPosition,
                            "RxAndroid", R.raw.apache_2_license
                    )
            )

            // The file row and a closing separator end the list.
            settingsItems.add(FileItem(++currentPosition))

            settingsItems.add(
                    SeparatorSetting(++currentPosition)
            )
        }

        // Refresh activity items
        if (hasStarted) {
            // Listeners are refreshed only after onShown; an earlier rebuild leaves the new list
            // to be picked up when the screen is first shown.
            activity!!.refreshListeners(RefreshTarget.SETTINGS)
        }
    }

    /**
     * Enables or disables the store mode
     */
    fun toggleStoreMode(enabled: Boolean) {
        // The same task runs directly when disabling. When enabling, it runs only if
        // ActivityLauncher.check finds the app's permissions granted; otherwise check asks for them.
        val starterTask: () -> Unit = {
            // Setup store mode
            ModeResolver.setStoreMode(activity!!, enabled)
            BackgroundStyler.hideKeyboard(activity!!.currentFocus)

            // Apply store mode
            taskQueue.execute("StoreModeStarter", StoreModeStarter(this))
        }
        // Turning store mode on first goes through ActivityLauncher.check with the activity; when
        // check returns false, the mode stays unchanged here.
        if (enabled) {
            if (ActivityLauncher.check(
                            activity!!,
                            null
                    )
            ) {
                starterTask()
            }
        } else {
            // Turning store mode off needs no check, so the same task runs right away.
            starterTask()
        }
    }

    /**
     * Completes the flow started by a password dialog with the matching tag.
     */
    override fun onSettingSelected(key: Any) {
        // The key is cast to DialogTag, so a key of any other type throws ClassCastException;
        // other tags are ignored.
        when (key as DialogTag) {
            DialogTag.PASSWORD_STORE_MODE -> toggleStoreMode(true)
            // A correct unlock rebuilds with every section, replacing the empty list built while
            // the screen was locked.
            DialogTag.PASSWORD_UNLOCK -> rebuildSettingsItems(true)
            else -> {}
        }
    }

    /**
     * Logout confirmation dialog listener
     */
    internal val logoutListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The answer is ignored before onShown, so no activity is launched or finished from a
            // screen that is not shown.
            if (hasStarted) {
                // The splash screen is restarted to handle the logout.
                val intent = Intent(activity!!, SplashScreenActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the whole task's back stack, so Back
                // cannot return to a screen that needs the logged-out session.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                // The extra key is the package name followed by LOGOUT_MODE, so the splash screen
                // has to read it with the same key.
                intent.putExtra(activity!!.packageName + "LOGOUT_MODE", true)
                activity!!.startActivity(intent)
                // Finishes the current activity right after the new task is started.
                activity!!.finish()
            }
        }
    }

    /**
     * Cache update confirmation dialog listener
     */
    internal val updateListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A positive answer starts the splash download in FORCE_UPDATE mode; it is skipped
            // before onShown.
            if (hasStarted) {
                SplashScreenActivity
                        .startDownload(
                                activity!!, SplashscreenDownloadMode.FORCE_UPDATE
                        )
            }
        }
    }

    /**
     * Cache download all confirmation dialog listener
     */
    internal val downloadAllListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Same flow as the update listener, but with OFFLINE_MODE, to fetch data for offline
            // use.
            if (hasStarted) {
                SplashScreenActivity
                        .startDownload(
                                activity!!, SplashscreenDownloadMode.OFFLINE_MODE
                        )
            }
        }
    }

    /**
     * Settings unlock listener
     */
    private val passwordUnlockListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Only the negative button matters, since the dialog cannot be cancelled; a successful
            // unlock arrives through onSettingSelected.
            if (hasStarted) {
                // Backing out leaves the settings screen locked.
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Store mode password dialog listener
     */
    internal val passwordStoreModeListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Cancelling the store-mode password redraws the rows, so a switch that was flipped on
            // screen shows the unchanged stored state again.
            if (view != null) {
                view!!.refreshItems() // Force the store mode switch toggle to refresh
            }
        }
    }

    /**
     * Fragments recreated by the fragment manager keep only their saved state, not plain fields
     * such as callbacks, so every dialog still shown is found by tag and connected again.
     */
    override fun onStart() {
        // Reattach the listeners of the dialogs already shown
        val fragmentManager = activity!!.supportFragmentManager
        // Logout, update and download-all dialogs are QuestionDialog, so only their result
        // callbacks are set.
        val logoutDialog = fragmentManager.findFragmentByTag(DialogTag.LOGOUT.tag(this))
            as QuestionDialog?
        if (logoutDialog != null) {
            logoutDialog.resultCallback = logoutListener
        }
        val updateDialog = fragmentManager.findFragmentByTag(DialogTag.UPDATE.tag(this))
            as QuestionDialog?
        if (updateDialog != null) {
            updateDialog.resultCallback = updateListener
        }
        val downloadAllDialog = fragmentManager.findFragmentByTag(DialogTag.DOWNLOAD_ALL.tag(this))
            as QuestionDialog?
        if (downloadAllDialog != null) {
            downloadAllDialog.resultCallback = downloadAllListener
        }
        // Password dialogs also get this controller back, which matchesCurrentLogin and
        // onSettingSelected rely on.
        val unlockDialog = fragmentManager.findFragmentByTag(DialogTag.PASSWORD_UNLOCK.tag(this))
            as PasswordDialog?
        if (unlockDialog != null) {
            unlockDialog.resultCallback = passwordUnlockListener
            unlockDialog.controller = this
        }
        // The store-mode password dialog gets passwordStoreModeListener, not the unlock listener,
        // so cancelling it refreshes the rows and does not leave the screen.
        val storeModeDialog = fragmentManager.findFragmentByTag(DialogTag.PASSWORD_STORE_MODE.tag(this))
            as PasswordDialog?
        if (storeModeDialog != null) {
            storeModeDialog.resultCallback = passwordStoreModeListener
            storeModeDialog.controller = this
        }
    }

    /**
     * Each constant names one dialog this controller can show; clearDialogListeners walks all of
     * them, so a new dialog tag is detached by adding it here.
     */
    enum class DialogTag {
        DOWNLOAD_ALL, LOGOUT, PASSWORD_STORE_MODE, PASSWORD_UNLOCK, UPDATE;

        /**
         * The constant name is joined to a fixed prefix and passed through the controller's
         * instanceTag, so the same tag for two controller instances gives different fragment tags.
         */
        fun tag(controller: AbstractController): String =
            controller.instanceTag("SettingsControllerDialog-$name")
    }
}
