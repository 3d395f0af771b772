/*
 * Bridges a shared configurator core to the Android app. It reads build-time choices (API mode,
 * sender and quote styles, download mode, display and toolbar modes, colors, numbers and feature
 * flags) from resource values and stored preferences. It also does platform work such as logging,
 * dialogs, toasts, URL opening, sensor creation, screenshot saving and activity launching. The
 * companion holds the single instance; it must get the running activity through setActivity before
 * any activity-dependent call, and clearActivity when that activity goes away. Dialog and layout
 * calls go through controller, which callers assign, and do nothing while it is null. Several
 * lookups map enum ordinals by position, so enum order must stay in step with the tables here.
 */
package app.configurator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.FractionRes
import androidx.annotation.IdRes
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.VisualizationActivityLandscape
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.base.BaseActivity
import app.base.VisualizationActivity
import app.catalog.tabs.ProjectScreenPresenter
import app.catalog.tabs.WaitingDialogDismisser
import app.catalog.tabs.WaitingDialogShower
import app.ui.visualization.callbacks.FadeSwapRunnable
import app.project.ui.DirectSenderConfig
import app.project.ui.DirectSenderConfig.DirectSenderMode
import app.project.ui.ErrorHandler
import app.project.ui.ScreenshotWriter
import app.project.ui.UrlOpener
import app.project.ui.ViewUtils
import app.internal.configurator.core.services.util.ModeResolver
import app.configurator.model.loading.DialogManager.DialogType
import app.suite.client.shared.model.features.sending.CachedCatalog
import app.client.core.logic.controller.services.grid.GridCacheInterface.QuoteStyle
import app.analytics2.Preferences
import app.analytics2.RefreshTarget
import app.base.shared.model.logic.errors.ErrorEvent.Report as ErrorReport
import com.example.app.core.datalayer.download.DownloadMode
import app.common.util.ObjectUtils
import app.suite.client.shared.utils.dialogs.DialogData
import app.util.SingletonHolder
import app.suite.client.device.sensors.SensorImpl
import app.suite.client.device.sensors.SensorInput
import app.suite.client.device.sensors.SensorManager
import app.client.core.ui.base.toolbar.config.DisplayConfiguration
import app.client.core.ui.base.toolbar.config.DisplayConfiguration.PoiDisplayMode
import app.client.core.ui.base.toolbar.config.DisplayConfiguration.ToolbarDisplayMode
import app.suite.common.kit.host.BaseConfigurator
import app.internal.common.android.permissions.checks.ActivityLauncher
import app.base.common.storage.prefs.PreferenceStore
import app.suite.common.kit.resources.ScreenshotConfigHolder
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private; the companion's SingletonHolder is built with ::ConfiguratorHost as
 * its factory, and the companion reaches the shared object through instance.
 */
class ConfiguratorHost private constructor(val context: Context) : BaseConfigurator(context) {
    /**
     * Assigned from outside; dismissDialog, showDialogWithData and computeLayout return without
     * effect while it is null, and confirmExit then allows exit.
     */
    var controller: ProjectScreenPresenter? = null
    /**
     * The most recent activity passed to setActivity; launchConfigurator, createSensors, openUrl
     * and showToast read it, and clearActivity empties it only when given that same activity.
     */
    var activity: Activity? = null
    /**
     * Set only when setActivity receives a BaseActivity; refresh and error calls go to it before
     * the controller's host activity is tried.
     */
    var configuratorActivity: BaseActivity? = null
    /**
     * Held weakly so the host does not keep a shown toast alive; it is used only to cancel the
     * previous toast before a new one is shown.
     */
    var lastToast: WeakReference<Toast>? = null
    /**
     * Wall-clock milliseconds of the last shown toast, read and written under the host's monitor
     * in showToast; the initial 0 lets the first toast through.
     */
    var lastToastTime: Long = 0

    /**
     * Retrieves the API mode in application resources
     *
     * @return the configuration ApiMode
     */
    override fun getApiMode(): ApiMode {
        val value = TypedValue()
        context.resources.getValue(
            R.id.api_mode_value,
            value, true
        )
        // Any value other than the homebyme id, including an unset one, resolves to TALREREL.
        return if (value.resourceId == R.id.api_mode_homebyme) ApiMode.HOME_BY_ME else ApiMode.TALREREL
    }

    /**
     * Two independent sinks: Crashlytics gets the error only when crash reporting is enabled, and
     * logcat (tag AppError) only when logToConsole is true; with both off the error is dropped.
     */
    override fun logError(error: Throwable, logToConsole: Boolean) {
        if (TalrerelApplication.crashReportingEnabled) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        if (logToConsole) {
            Log.e("AppError", error.localizedMessage, error)
        }
    }

    /**
     * Each line becomes a separate Crashlytics log entry, in list order; nothing is written when
     * crash reporting is disabled, and nothing goes to logcat.
     */
    override fun logLines(linesToLog: List<String>) {
        if (TalrerelApplication.crashReportingEnabled) {
            for (line in linesToLog) {
                FirebaseCrashlytics.getInstance().log(line)
            }
        }
    }

    fun getBooleanResource(@BoolRes id: Int): Boolean {
        return context.resources.getBoolean(id)
    }

    /**
     * True as soon as controller is assigned; it does not check controller.isReady, which
     * confirmExit and onError test separately.
     */
    override val isControllerReady: Boolean
        get() = controller != null

    override fun onPause() {
        // Only visualization screens get the back-press handling, called with false; other
        // activities are left untouched on pause.
        if (configuratorActivity is VisualizationActivity) {
            (configuratorActivity as VisualizationActivity).handleBackPress(false)
        }
    }

    override fun confirmExit(): Boolean {
        // Outcomes: no controller gives true; a controller that is not ready throws
        // IllegalStateException; a ready one with an unchecked checkbox posts FadeSwapRunnable and
        // returns false so the exit is held back; a checked or absent checkbox gives true.
        if (controller != null) {
            if (controller!!.isReady) {
                val overlay = controller!!.toolbarBinding
                val checkBox = overlay.views.checkBox
                if (checkBox != null && !checkBox.isChecked) {
                    // Posting defers the swap to the main view's message queue instead of running
                    // it inside this call; mainView!! throws if the binding has no main view.
                    overlay.views.mainView!!.post(FadeSwapRunnable(overlay))
                    return false
                }
                return true
            } else {
                throw IllegalStateException("The controller is not ready")
            }
        }
        return true
    }

    override val mode3d: Mode3d
        get() = if (TalrerelApplication.isViewerOnly(context)) {
            Mode3d.VIEWER
        } else ModeResolver.resolve(context)
    /**
     * The default and modular configurations differ only in which pair of resource ids is passed
     * to getDisplayConfiguration.
     */
    override val displayConfigurationDefault: DisplayConfiguration
        get() = getDisplayConfiguration(
            R.id.configuration_display_value,
            R.id.configuration_toolbar_display_value
        )
    override val modularDisplayConfiguration: DisplayConfiguration
        get() = getDisplayConfiguration(
            R.id.configuration_display_modular_value,
            R.id.configuration_toolbar_display_modular_value
        )
    override val senderStyle: CachedCatalog
        get() {
            val value = TypedValue()
            context.resources.getValue(
                R.id.sender_style_value,
                value, true
            )
            // The resolved TypedValue's resourceId selects the style; any id not listed, including
            // an unset one, yields MAIL, the same as sender_style_mail.
            return when (value.resourceId) {
                R.id.sender_style_mail_pdf -> CachedCatalog.MAIL_WITH_PDF
                R.id.sender_style_mail -> CachedCatalog.MAIL
                R.id.sender_style_quote_form -> CachedCatalog.QUOTE_FORM
                R.id.sender_style_webview_js_form -> CachedCatalog.WEBVIEW_JS_FORM
                R.id.sender_style_quote_form_with_pdf -> CachedCatalog.QUOTE_FORM_WITH_PDF
                R.id.sender_style_webview_js_cart -> CachedCatalog.WEBVIEW_JS_CART
                R.id.sender_style_webview_url_parameters_form -> CachedCatalog.WEBVIEW_URL_PARAMETERS_FORM
                R.id.sender_style_spi_form -> CachedCatalog.SPI_FORM
                R.id.sender_style_furniture_link -> CachedCatalog.FURNITURE_LINK
                R.id.sender_style_connector -> CachedCatalog.CONNECTOR
                R.id.sender_style_print -> CachedCatalog.PRINT
                R.id.sender_style_webview_js_form_with_photo -> CachedCatalog.WEBVIEW_JS_FORM_WITH_PHOTO
                else -> {
                    CachedCatalog.MAIL
                }
            }
        }
    override val quoteStyle: QuoteStyle
        get() {
            val value = TypedValue()
            context.resources.getValue(
                R.id.quote_style_value,
                value, true
            )
            // Unlike senderStyle there is no fallback: any other id throws
            // IllegalArgumentException each time the property is read.
            return when (value.resourceId) {
                R.id.quote_style_ecolix_configuration_full -> QuoteStyle.CONFIGURATION_FULL
                R.id.quote_style_ecolix_configuration_reference -> QuoteStyle.CONFIGURATION_REFERENCE
                R.id.quote_style_spi -> QuoteStyle.SPI_PROJECT
                else -> throw IllegalArgumentException("Unsuported quote style value")
            }
        }

    override fun refreshViews(vararg refreshables: RefreshTarget) {
        // Forwards to the configurator activity only; with none registered the refresh request is
        // dropped.
        if (configuratorActivity != null) {
            configuratorActivity!!.refreshListeners(*refreshables)
        }
    }

    override val downloadMode: DownloadMode
        get() {
            val value = TypedValue()
            context.resources.getValue(
                R.id.download_mode,
                value, true
            )
            val mode: DownloadMode =
                when (value.resourceId) {
                    R.id.download_mode_required_only -> DownloadMode.REQUIRED
                    R.id.download_mode_required_with_photos -> DownloadMode.REQUIRED_WITH_PHOTOS
                    R.id.download_mode_required_with_minimal_data -> DownloadMode.REQUIRED_WITH_MINIMAL_DATA
                    R.id.download_mode_all -> DownloadMode.ALL
                    else -> DownloadMode.ALL
                }
            // Public builds never get REQUIRED or REQUIRED_WITH_PHOTOS. For example,
            // download_mode_required_only gives REQUIRED, which is not ALL, so a public app
            // returns REQUIRED_WITH_MINIMAL_DATA instead, while ALL stays ALL.
            return if (getBooleanResource(R.bool.is_public_app) && mode != DownloadMode.ALL) DownloadMode.REQUIRED_WITH_MINIMAL_DATA else mode
        }

    override fun dismissDialog(dialogType: DialogType) {
        if (controller != null) {
            // The dismissal is queued as a WaitingDialogDismisser on the controller's event queue
            // rather than done here, so it is handled in queue order with the show events from
            // showDialogWithData.
            controller!!.eventQueue.onNext(WaitingDialogDismisser(controller!!, dialogType))
        }
    }

    override fun showDialogWithData(
        dialogType: DialogType,
        dialogData: DialogData?,
        cancellable: Boolean
    ) {
        if (controller != null) {
            // Same path as dismissDialog: a WaitingDialogShower carrying the type and optional
            // data is pushed onto the controller's event queue.
            controller!!.eventQueue.onNext(
                WaitingDialogShower(
                    controller!!,
                    dialogType,
                    dialogData
                )
            )
        }
    }

    override fun onError(error: ErrorReport) {
        // Prioritize configurator activity, but use controller as backup
        if (configuratorActivity != null) {
            configuratorActivity!!.showError(error)
        } else if (controller != null && controller!!.isReady) {
            controller!!.hostActivity!!.showError(error)
        }
    }

    override fun launchConfigurator() {
        // Throws IllegalStateException with this message when setActivity has not been called or
        // the activity has since been cleared.
        val current = checkNotNull(activity) { "No activity currently running, cannot launch the configurator !" }
        // The launch reads activity again when it runs instead of using current, so a deferred
        // launch uses whatever activity is registered then and does nothing if none is.
        val launch: () -> Unit = {
            val act = this@ConfiguratorHost.activity
            if (act != null) {
                // is_tablet picks the landscape visualization screen, otherwise the portrait one.
                val configuratorClass: Class<*> =
                    if (act.resources.getBoolean(R.bool.is_tablet)) VisualizationActivityLandscape::class.java else VisualizationActivityPortrait::class.java
                val intent = Intent(act, configuratorClass)
                // LinkActivity.launch receives the intent before startActivity sends it.
                LinkActivity.launch(act, intent)
                act.startActivity(intent)
            }
        }
        // requestLaunch receives the lambda, and the lambda runs here only when that call returns
        // true.
        if (ActivityLauncher.requestLaunch(current, launch)) launch()
    }

    /**
     * Reads two resource values and maps each to its enum. The POI value is resolved first, so an
     * unknown POI id throws IllegalArgumentException before the toolbar id is read, and an unknown
     * toolbar id throws the same way.
     */
    fun getDisplayConfiguration(
        @IdRes poiConfigurationId: Int,
        @IdRes toolbarConfigurationId: Int
    ): DisplayConfiguration {
        // POI display configuration
        val poiValue = TypedValue()
        context.resources.getValue(poiConfigurationId, poiValue, true)
        val poiMode: PoiDisplayMode =
            when (poiValue.resourceId) {
                R.id.configuration_display_no_poi -> PoiDisplayMode.NO_UI
                R.id.configuration_display_add_poi -> PoiDisplayMode.ONLY_ADD_POI
                R.id.configuration_display_full_poi -> PoiDisplayMode.ALL_POI
                R.id.configuration_display_add_and_shade_poi -> PoiDisplayMode.ADD_AND_SHADE_POI
                else -> throw IllegalArgumentException("Unsupported configuration display !")
            }
        val toolbarValue = TypedValue()
        context.resources.getValue(toolbarConfigurationId, toolbarValue, true)
        val toolbarMode: ToolbarDisplayMode =
            when (toolbarValue.resourceId) {
                R.id.configuration_toolbar_display_none -> ToolbarDisplayMode.NO_TOOLBAR
                R.id.configuration_toolbar_display_horizontal -> ToolbarDisplayMode.HORIZONTAL
                R.id.configuration_toolbar_display_vertical -> ToolbarDisplayMode.VERTICAL
                R.id.configuration_toolbar_display_circle_arc -> ToolbarDisplayMode.CIRCLE_ARC
                R.id.configuration_toolbar_display_only_delete -> ToolbarDisplayMode.ONLY_DELETE
                else -> throw IllegalArgumentException("Unsupported toolbar display !")
            }
        return DisplayConfiguration(poiMode, toolbarMode)
    }

    override fun getColorPreference(preference: Preferences.ColorPreference): Color {
        val colorId: Int
        // Maps by the ordinal of the ColorPreference value, so the order of the enum's first
        // eleven constants must match this table; an ordinal of 11 or more throws
        // NoWhenBranchMatchedException.
        colorId = when (preference.ordinal) {
            0 -> R.color.selection_color_primary
            1 -> R.color.selection_color_secondary
            2 -> R.color.poic_add_back_color
            3 -> R.color.poic_add_front_color
            4 -> R.color.poic_shade_back_color
            5 -> R.color.poic_shade_front_color
            6 -> R.color.poic_config_back_color
            7 -> R.color.poic_config_front_color
            8 -> R.color.poic_select_back_color
            9 -> R.color.poic_select_front_color
            10 -> R.color.color_control_activated
            else -> throw NoWhenBranchMatchedException()
        }
        // The int from ViewUtils.getColor is treated as ARGB8888 and unpacked into the channels of
        // a fresh libGDX Color, which is returned.
        return Color().also { Color.argb8888ToColor(it, ViewUtils.getColor(context, colorId)) }
    }

    override fun getDecimalPreference(preference: Preferences.DecimalPreference): BigDecimal {
        // Also ordinal-based: positions 0 to 16 map to integer or fraction resources or stored
        // preferences, and any other ordinal throws NoWhenBranchMatchedException.
        return when (preference.ordinal) {
            0 -> this.getIntegerResource(
                R.integer.configurator_camera_floor_height
            )
            1 -> getIntegerResource(
                R.integer.configurator_camera_fov_factor
            )
            // The stored zoom is text; BigDecimal's string constructor throws
            // NumberFormatException if it is not a decimal number.
            2 -> BigDecimal(
                PreferenceStore.getString(
                    context,
                    "CONFIGURATOR_INITIAL_ZOOM"
                )
            )
            3 -> getIntegerResource(
                R.integer.configurator_camera_angle_horizontal
            )
            4 -> getIntegerResource(
                R.integer.configurator_camera_angle_vertical
            )
            5 -> getFractionResource(
                R.fraction.inn_configurator_selection_main_effect_scale
            )
            6 -> getFractionResource(
                R.fraction.inn_configurator_selection_secondary_effect_scale
            )
            // Uses the platform's long animation duration from android.R rather than an app
            // resource.
            7 -> getIntegerResource(
                android.R.integer.config_longAnimTime
            )
            8 -> getIntegerResource(R.integer.days_before_outdated_cache)
            9 -> getIntegerResource(
                R.integer.days_before_cache_refresh_suggestion
            )
            10 -> getIntegerResource(
                R.integer.configurator_demo_rotation_delay
            )
            11 -> getIntegerResource(
                R.integer.configurator_demo_time_for_1_turn
            )
            // Screenshot output size, view angles and field-of-view factor are read from
            // PreferenceStore integers on every call rather than from resources.
            12 -> BigDecimal(
                PreferenceStore.getInt(
                    context,
                    "SCREENSHOTATOR_OUTPUT_HEIGHT"
                )
            )
            13 -> BigDecimal(
                PreferenceStore.getInt(
                    context,
                    "SCREENSHOTATOR_OUTPUT_WIDTH"
                )
            )
            14 -> BigDecimal(
                PreferenceStore.getInt(
                    context,
                    "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"
                )
            )
            15 -> BigDecimal(
                PreferenceStore.getInt(
                    context,
                    "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL"
                )
            )
            16 -> BigDecimal(
                PreferenceStore.getInt(
                    context,
                    "SCREENSHOTATOR_FOV_FACTOR"
                )
            )
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Converting through the float's string form keeps its shortest decimal text, so 0.1f becomes
     * exactly 0.1 rather than the binary expansion 0.100000001490116… that going through a Double
     * would give.
     */
    fun getFractionResource(@FractionRes id: Int): BigDecimal {
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        return BigDecimal(value.float.toString())
    }

    fun getIntegerResource(@IntegerRes id: Int): BigDecimal {
        // Widening to Long and using valueOf gives an exact integer-valued BigDecimal with scale
        // 0; for example, 300 becomes 300.
        return BigDecimal.valueOf(context.resources.getInteger(id).toLong())
    }

    override fun getBooleanPreference(preference: Preferences.FeatureFlag): Boolean {
        // Ordinal table 0 to 80. Flags named hide_* or disable_* are negated so the result reads
        // as shown or enabled, and any ordinal past 80 throws NoWhenBranchMatchedException.
        return when (preference.ordinal) {
            0 -> getBooleanResource(R.bool.apply_everywhere_shade_toggle_default_state)
            1 -> !getBooleanResource(R.bool.hide_accessory_sections)
            2 -> !getBooleanResource(R.bool.hide_datasheet_web_links)
            3 -> !getBooleanResource(R.bool.hide_prices)
            4 -> !getBooleanResource(R.bool.hide_projects)
            5 -> getBooleanResource(R.bool.close_toolbox_on_configuration_event)
            6 -> getBooleanResource(R.bool.disable_poi_mobility)
            7 -> getBooleanResource(R.bool.display_accessories_in_recap)
            8 -> getBooleanResource(R.bool.display_accessories_before_shades_in_recap)
            9 -> getBooleanResource(R.bool.enable_configurator_fullscreen_catalog)
            10 -> getBooleanResource(R.bool.enable_part_chooser_fullscreen)
            11 -> getBooleanResource(R.bool.inn_display_dimensions_in_meters)
            12 -> getBooleanResource(R.bool.display_non_configurable_shades_in_recap)
            13 -> getBooleanResource(R.bool.display_rating_popup_when_engaged)
            14 -> getBooleanResource(R.bool.display_shade_categories_in_choosers)
            15 -> getBooleanResource(R.bool.display_shade_family_in_choosers)
            16 -> getBooleanResource(R.bool.display_shade_reference_in_choosers)
            17 -> getBooleanResource(R.bool.enable_advanced_selection_effect)
            18 -> getBooleanResource(R.bool.enable_apply_everywhere_shade_toggle)
            19 -> getBooleanResource(R.bool.enable_alignment_from_behind)
            20 -> PreferenceStore.getBoolean(
                context,
                "ANTIALIAS_ACTIVATION"
            )
            21 -> getBooleanResource(
                R.bool.configurator_enable_approximative_accessory_matching
            )
            // Auto help in AR needs the resource switch on and the stored
            // NEVER_DISPLAY_AUTO_HELP_IN_AR flag off.
            22 -> getBooleanResource(R.bool.enable_configurator_auto_help_in_ar) && !PreferenceStore.getBoolean(
                context,
                "NEVER_DISPLAY_AUTO_HELP_IN_AR"
            )
            23 -> getBooleanResource(R.bool.has_automatic_tests)
            24 -> getBooleanResource(R.bool.enable_camera_collision)
            25 -> getBooleanResource(R.bool.enable_catalog_access_chooser)
            26 -> getBooleanResource(R.bool.enable_configurator_catalog_opening_hint)
            // When an app controller exists, its isAppEnabled decides alone; otherwise either
            // use_cached_json or is_public_app being true is enough.
            27 -> if (TalrerelApplication.hasAppController()) {
                TalrerelApplication.appController!!.isAppEnabled
            } else {
                getBooleanResource(R.bool.use_cached_json) || getBooleanResource(R.bool.is_public_app)
            }
            28 -> getBooleanResource(R.bool.enable_configurator_album)
            29 -> getBooleanResource(R.bool.enable_configurator_top_recap_banner)
            30 -> getBooleanResource(R.bool.configurator_menu_bottom_ui)
            31 -> getBooleanResource(R.bool.configurator_button_bookmarks)
            32 -> getBooleanResource(R.bool.configurator_button_datasheet)
            33 -> getBooleanResource(R.bool.enable_configurator_dimensions_orientation)
            34 -> getBooleanResource(R.bool.configurator_button_furniture_replace)
            35 -> getBooleanResource(R.bool.enable_configurator_in_app_configuration)
            36 -> getBooleanResource(R.bool.enable_configurator_in_app_poi)
            37 -> getBooleanResource(
                R.bool.enable_configurator_in_app_separated_configuration
            )
            38 -> getBooleanResource(R.bool.configurator_menu_navigation)
            // Also requires the sentence_price_info string to have non-whitespace text, so an
            // enabled flag with a blank string still yields false.
            39 -> getBooleanResource(R.bool.enable_configurator_sentence_price_info) && !ScreenHelpers.getString(
                context,
                R.string.sentence_price_info
            ).isBlank()
            40 -> getBooleanResource(R.bool.configurator_button_videos)
            41 -> ErrorHandler.enabled
            // True for ENABLED and LINK; false only for DISABLED, which also covers an unknown
            // resource id.
            42 -> run {
                val resolvedMode = directSendStyle
                resolvedMode != DirectSenderMode.DISABLED
            }
            43 -> getBooleanResource(R.bool.direct_send_whitout_recap)
            44 -> getBooleanResource(R.bool.enable_ecolix_apis)
            45 -> getBooleanResource(
                R.bool.enable_configurator_floor_layout_generation
            )
            46 -> getBooleanResource(R.bool.enable_furniture_adjustment)
            // Ordinal 47 is fixed to true regardless of resources.
            47 -> true
            48 -> getBooleanResource(R.bool.video_enabled)
            49 -> getBooleanResource(R.bool.enable_configurator_last_furniture_deletion)
            50 -> getBooleanResource(R.bool.enable_magnetism)
            51 -> getBooleanResource(R.bool.enable_metrics_display)
            52 -> getBooleanResource(R.bool.configurator_button_multiselection)
            53 -> getBooleanResource(R.bool.enable_poic_at_startup)
            54 -> getBooleanResource(R.bool.configurator_button_poic)
            55 -> getBooleanResource(R.bool.enable_automatic_project_saving)
            56 -> getBooleanResource(R.bool.enable_project_saving_prompt_single_product)
            57 -> getBooleanResource(R.bool.enable_project_simplified_creation)
            58 -> getBooleanResource(R.bool.enable_scene_scale)
            59 -> getBooleanResource(R.bool.enable_selection_grid)
            60 -> getBooleanResource(R.bool.enable_shade_change_on_multiselection)
            61 -> getBooleanResource(R.bool.enable_shade_chooser_springboard)
            62 -> PreferenceStore.getBoolean(
                context,
                "STORE_MODE"
            )
            63 -> getBooleanResource(R.bool.enable_systematic_update_suggestion)
            64 -> getBooleanResource(R.bool.configurator_button_themes)
            65 -> getBooleanResource(R.bool.enable_theme_chooser_search)
            66 -> getBooleanResource(R.bool.enter_config_with_long_press)
            67 -> getBooleanResource(R.bool.hide_empty_categories)
            68 -> getBooleanResource(R.bool.hide_parts_targets)
            69 -> getBooleanResource(R.bool.hide_price_details)
            70 -> getBooleanResource(R.bool.hide_themes_without_prices)
            71 -> getBooleanResource(
                R.bool.ignore_non_overridable_zone_for_price
            )
            // True on non-tablet builds, the inverse of is_tablet.
            72 -> !getBooleanResource(R.bool.is_tablet)
            73 -> !getBooleanResource(R.bool.disable_cart)
            74 -> !getBooleanResource(R.bool.disable_i3db)
            75 -> getBooleanResource(
                R.bool.link_shade_price_to_furniture_option
            )
            // Needs ModeResolver active for the context and the CONFIGURATOR_SCREEN_ID entry
            // enabled; && skips the second check when the first is false.
            76 -> ModeResolver.isActive(context) && ModeResolver.isEnabled(
                context,
                "CONFIGURATOR_SCREEN_ID"
            )
            // Ordinal 77 is fixed to false regardless of resources.
            77 -> false
            78 -> getBooleanResource(R.bool.use_screenshot_generation)
            // Transparent output needs screenshot generation enabled by resource and the stored
            // SCREENSHOTATOR_OUTPUT_TRANSPARENT flag set.
            79 -> getBooleanResource(R.bool.use_screenshot_generation) && PreferenceStore.getBoolean(
                context,
                "SCREENSHOTATOR_OUTPUT_TRANSPARENT"
            )
            80 -> getBooleanResource(
                R.bool.sort_recap_accessories_left_to_right
            )
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The cache lives in DirectSenderConfig.cachedMode, not on this instance, and resources are
     * read only while it is null.
     */
    private val directSendStyle: DirectSenderMode
        get() {
            // Resolved once from resources, then cached
            var mode = DirectSenderConfig.cachedMode
            if (mode == null) {
                val value = TypedValue()
                context.resources.getValue(
                    R.id.direct_sender_style_value,
                    value,
                    true
                )

                // Unknown ids map to DISABLED, the same as the explicit disabled id.
                mode = when (value.resourceId) {
                    R.id.direct_sender_style_enabled -> DirectSenderMode.ENABLED
                    R.id.direct_sender_style_link -> DirectSenderMode.LINK
                    R.id.direct_sender_style_disabled -> DirectSenderMode.DISABLED
                    else -> DirectSenderMode.DISABLED
                }
            }
            // Written back on every read, which changes nothing once the cache already holds a
            // value.
            DirectSenderConfig.cachedMode = mode
            return mode
        }

    /**
     * Fills the caller-owned noSpecificUI, poicOpened and poiiOpened rectangles in place. It
     * returns without touching them when controller is null, and hostActivity!! throws if the
     * controller has no host activity.
     */
    override fun computeLayout(
        noSpecificUI: Rectangle,
        poicOpened: Rectangle,
        poiiOpened: Rectangle
    ) {
        if (controller == null) {
            return
        }
        val activity: Activity = controller!!.hostActivity!!
        val res = activity.resources
        val useBottomUi = res.getBoolean(R.bool.configurator_menu_bottom_ui)

        // Compute screen size
        val screen =
            Point(Gdx.graphics.width, Gdx.graphics.height)

        // Small margin
        val smallMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            80f,
            activity.resources.displayMetrics
        ).toInt()

        // Account for the poii top start
        val poiiTop = res.getDimensionPixelOffset(R.dimen.popup_detail_photo_size) +
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f,
                    activity.resources.displayMetrics
                ).toInt()

        // The largest column count of the three choosers decides: any value above 1 selects the
        // multiple-columns width.
        val columns: Int = Math.max(
            res.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
            Math.max(
                res.getInteger(R.integer.part_chooser_shades_recyclers_columns),
                res.getInteger(R.integer.part_chooser_themes_recyclers_columns)
            )
        )
        // With the bottom UI the chooser's height dimension is used instead of a width, and the
        // value later becomes poicOpened.y. Either way it is scaled by 1.2, so 300 px becomes 360
        // px.
        val poicWidth = res.getDimensionPixelOffset(
            if (useBottomUi) R.dimen.part_chooser_height else if (columns > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
        ) * 1.2f



        // Top bar height, including optional banner
        var topbarH = res.getDimensionPixelOffset(R.dimen.visualization_top_bar_height).toFloat()
        // When the recap banner is enabled, its height is added to the top bar, so all three
        // rectangles lose it.
        if (res.getBoolean(R.bool.enable_configurator_top_recap_banner)) {
            topbarH += res.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_height)
                .toFloat()
        }

        // Compute final layouts
        if (useBottomUi) {
            // The screen size comes from libGDX's graphics surface, and smallMargin is 80 dp (240
            // px at density 3.0). Unless a clamp applies, y + height equals screen.y - topbarH in
            // every rectangle. Example: a 1080×1920 screen with topbarH 168 gives noSpecificUI y
            // 240, height 1920 - 168 - 240 = 1512, width 1080.
            noSpecificUI.x = 0f
            noSpecificUI.width = screen.x.toFloat()
            noSpecificUI.y = smallMargin.toFloat()
            noSpecificUI.height = max(0f, screen.y - topbarH - smallMargin)
            poicOpened.x = 0f
            poicOpened.width = screen.x.toFloat()
            // Here poicWidth holds the scaled chooser height, so the area starts above it; with
            // 360 px and the figures above, y is 360 and height is 1920 - 168 - 360 = 1392.
            poicOpened.y = poicWidth
            poicOpened.height = max(0f, screen.y - topbarH - poicWidth)
            poiiOpened.x = noSpecificUI.x
            poiiOpened.width = noSpecificUI.width
            // poiiTop is the photo size dimension plus 12 dp; a 300 px photo at density 3.0 gives
            // 336, so y is 336 and height is 1920 - 168 - 336 = 1416. min and max(0f, …) keep
            // values within the screen when bars and panels exceed it.
            poiiOpened.y = min(screen.y.toFloat(), poiiTop.toFloat())
            poiiOpened.height = max(0f, screen.y - topbarH - poiiTop)
        } else {
            // Side layout: a smallMargin band is removed on each side, so with 1080 px width and a
            // 240 px margin, x is 240 and width is 1080 - 480 = 600.
            noSpecificUI.x = min(screen.x.toFloat(), smallMargin.toFloat())
            noSpecificUI.width = max(0f, screen.x - smallMargin * 2f)
            noSpecificUI.y = 0f
            noSpecificUI.height = max(0f, screen.y - topbarH)
            poicOpened.x = 0f
            // The chooser's scaled width is cut from the high-x end: 1080 - 360 leaves 720 px
            // starting at x 0.
            poicOpened.width = max(0f, screen.x - poicWidth)
            poicOpened.y = 0f
            poicOpened.height = max(0f, screen.y - topbarH)
            poiiOpened.x = noSpecificUI.x
            poiiOpened.width = noSpecificUI.width
            poiiOpened.y = min(screen.y.toFloat(), poiiTop.toFloat())
            poiiOpened.height = max(0f, screen.y - topbarH - poiiTop)
        }
    }

    /**
     * Throws IllegalStateException when no activity is registered; the activity, input and
     * requested sensor types go straight to SensorImpl.
     */
    override fun createSensors(
        input: SensorInput,
        vararg sensorTypes: SensorInput.SensorType
    ): SensorManager {
        val current = checkNotNull(activity) { "Could not create sensors : no activity found" }
        return SensorImpl(current, input, *sensorTypes)
    }

    /**
     * Returns false without trying when no activity is registered; otherwise it returns
     * UrlOpener.open's result.
     */
    override fun openUrl(url: String): Boolean {
        val current = activity
        return current != null && UrlOpener.open(current, url)
    }

    override fun saveScreenshot(
        pixmap: Pixmap,
        subFolder: String?,
        fileName: String,
        allowTransparency: Boolean
    ): File {
        // The destination is the public Pictures directory, then a sub-folder name, then the
        // optional subFolder; for example, subFolder "albums" gives Pictures/<name>/albums.
        val pictures = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val intSubFolder = R.string.subfolder
        // The screenshotator from ScreenshotConfigHolder may derive the name from the subfolder
        // string resource; if it is absent or returns null, the plain string resource is used.
        var subFolderName =
            ScreenshotConfigHolder.screenshotator?.resolveSubfolder(
                context,
                intSubFolder
            ) ?: context.getString(
                intSubFolder
            )
        // The name is passed through ScreenHelpers.toFileName before it becomes a folder.
        subFolderName = ScreenHelpers.toFileName(subFolderName)
        var destinationFolder = File(pictures, subFolderName)
        if (subFolder != null) {
            destinationFolder = File(destinationFolder, subFolder)
        }
        // Receives the caller's transparency flag plus
        // ModelConfiguration.isScreenshotGeneratorTransparent; !! throws NullPointerException if
        // the writer returns null.
        val toScan = ScreenshotWriter.write(
            pixmap,
            destinationFolder,
            fileName,
            allowTransparency,
            ModelConfiguration.isScreenshotGeneratorTransparent
        )!!
        // Asks the media scanner to index the new file so the media store picks it up; no
        // completion callback is given.
        MediaScannerConnection.scanFile(context, arrayOf(toScan.path), null, null)
        return toScan
    }

    /**
     * Writes into the caller's folder as given, passes false as the last flag, and does not
     * request a media scan.
     */
    override fun saveImage(
        pixmap: Pixmap,
        folder: File,
        fileName: String,
        allowTransparency: Boolean
    ): File {
        val output: File =
            ScreenshotWriter.write(pixmap, folder, fileName, allowTransparency, false)!!
        return output
    }

    override fun showToast(message: String, longToast: Boolean) {
        val act = activity ?: return
        // The toast work runs on the activity's UI thread and synchronises on the host, so
        // lastToast and lastToastTime change together.
        act.runOnUiThread {
            synchronized(this@ConfiguratorHost) {
                val now = System.currentTimeMillis()
                // Throttle: a message arriving less than 4000 ms after the last shown toast is
                // dropped, not queued. With the last toast at 1000, a call at 4500 gives 3500 and
                // is dropped, while a call at 5000 gives 4000 and is shown.
                if (now - lastToastTime < 4000) {
                    return@runOnUiThread
                }
                // The previous toast, if still referenced, is cancelled before the new one, so
                // toasts do not stack.
                if (lastToast != null) {
                    val last = lastToast!!.get()
                    last?.cancel()
                }
                lastToast = null
                // activity is read again because clearActivity may have run between posting and
                // running this block; with none left, no toast is shown and lastToastTime is not
                // updated.
                val current = activity
                if (current != null) {
                    val toast = Toast.makeText(
                        current, message,
                        if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                    )
                    lastToast = WeakReference(toast)
                    lastToastTime = now
                    toast.show()
                }
            }
        }
    }

    /** Singleton reference.  */
    companion object : SingletonHolder<ConfiguratorHost, Context>(::ConfiguratorHost) {
        /**
         * Every activity becomes the general activity and BaseConfigurator's current activity.
         * Only a BaseActivity replaces configuratorActivity, so a plain activity leaves the
         * previous configurator activity registered. instance!! throws NullPointerException if the
         * singleton has not been created.
         */
        fun setActivity(currentActivity: AppCompatActivity) {
            // Handle configurator activity
            if (currentActivity is BaseActivity) {
                instance!!.configuratorActivity = currentActivity
            }
            instance!!.activity = currentActivity
            BaseConfigurator.Companion.currentActivity = currentActivity
        }

        /**
         * Removes activity references on the configurator host.
         *
         * @param activityToClear activity to remove
         */
        fun clearActivity(activityToClear: Activity) {
            // Each reference is cleared only if it equals the given activity, so a late call
            // cannot drop a newer one: after setActivity(A) then setActivity(B), clearActivity(A)
            // changes nothing.
            if (ObjectUtils.equal(instance!!.configuratorActivity, activityToClear)) {
                instance!!.configuratorActivity = null
            }
            if (ObjectUtils.equal(instance!!.activity, activityToClear)) {
                instance!!.activity = null
                // BaseConfigurator's current activity is cleared only together with activity.
                BaseConfigurator.Companion.currentActivity = null
            }
        }
    }
}
