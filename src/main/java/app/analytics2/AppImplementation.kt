/*
 * Holds the per-app switches and forwards the configurator's dialogs, log lines and displayed
 * errors to whichever BaseConfigurator is set as host. Until a host is set, dialog and log calls
 * do nothing, displayed errors are only handled locally, and the screenshot generator flag reads
 * off. Several answers read the stored preferences on every call, so PreferenceStore.init must
 * have run before them.
 */
package app.analytics2

import app.base.common.storage.prefs.PreferenceStore
import app.base.shared.model.logic.errors.ErrorEvent
import app.base.shared.model.logic.reporting.ErrorReporter
import app.client.core.ui.base.toolbar.config.DisplayConfiguration
import app.configurator.model.loading.DialogManager
import app.suite.common.kit.host.BaseConfigurator
import common.functions.DialogData

/**
 * What sets this app apart from the others built on the same code: its feature flags, its AR
 * support, how it sends quotes and how the configurator shows its toolbar. The configurator's
 * dialogs, logs and errors go to its [host] once the app creates it.
 */
class AppImplementation(
    private val enabledFlags: Set<FeatureFlag> = emptySet(),
    val isArAvailable: Boolean = false,
    val quoteMode: QuoteMode = QuoteMode.QUOTES,
) {

    /**
     * A flag counts when it was passed in enabledFlags; only the store mode, the generator and its
     * transparent screenshots can also be turned on by isEnabled from the preferences or the host.
     */
    enum class FeatureFlag {
        ENABLE_CACHED_JSON,
        ENABLE_STORE_MODE,
        NEEDS_VUFORIA_DATA,
        SCREENSHOT_GENERATOR_ENABLED,
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
    }

    /** The configurator's host services. */
    var host: BaseConfigurator? = null

    /**
     * Whether the user is through the AR loading help ("don't show again", CLOSE_BIG_LOADING), so
     * that its dialog closes with the loading; else it stays until its close button.
     */
    val isArHelpDone: Boolean get() = app.base.common.storage.prefs.PreferenceStore.preferences.getBoolean("CLOSE_BIG_LOADING", false)

    /** Callers reach the implementation as `AppController.implementation()`. */
    operator fun invoke(): AppImplementation = this

    /**
     * The store mode and the generator's transparent screenshots are on while the user has turned them on in the
     * settings (STORE_MODE, SCREENSHOTATOR_OUTPUT_TRANSPARENT); the generator while the host enables it.
     */
    fun isEnabled(flag: FeatureFlag): Boolean = flag in enabledFlags ||
        flag == FeatureFlag.ENABLE_STORE_MODE && PreferenceStore.preferences.getBoolean("STORE_MODE", false) ||
        flag == FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS && PreferenceStore.preferences.getBoolean("SCREENSHOTATOR_OUTPUT_TRANSPARENT", false) ||
        flag == FeatureFlag.SCREENSHOT_GENERATOR_ENABLED && host?.getBooleanPreference(Preferences.FeatureFlag.SCREENSHOT_GENERATION) == true

    /** Logs [error]; a [silent] one at warning level, the others at error level. */
    fun reportError(error: Throwable, silent: Boolean) = ErrorReporter.logger().logException(error, !silent)

    /** Handles [report]: a displayed one goes to the configurator's host, which shows it; the others are logged. */
    fun report(report: ErrorEvent.Report) {
        // Copied into a local so that the null check still holds at the call, even though the host
        // property can be reassigned. With no host, even a DISPLAYED report goes to
        // report.handle().
        val host = host
        if (report.severity == ErrorEvent.Severity.DISPLAYED && host != null) host.onError(report) else report.handle()
    }

    fun addLogLines(lines: List<String>) {
        // Lines are dropped when no host is set.
        host?.logLines(lines)
    }

    /** Opens the dialog of [type]; [loaded] tells whether the scene is loaded, which lets the user cancel it. */
    fun show(type: DialogManager.DialogType, callback: DialogData?, loaded: Boolean) {
        // Like hideDialog, this does nothing until the host is set; a dialog requested before then
        // is not kept here for later.
        host?.showDialogWithData(type, callback, loaded)
    }

    /** Closes the dialog of [type] (the host's `dismissDialog` posts its dismisser). */
    fun hideDialog(type: DialogManager.DialogType) {
        host?.dismissDialog(type)
    }

    /** The toolbar of a configuration without modular furniture. */
    fun getDefaultDisplayConfiguration() = DisplayConfiguration(DisplayConfiguration.ToolbarDisplayMode.DEFAULT)

    /** The toolbar of a configuration with modular furniture. */
    fun getDisplayConfiguration() = DisplayConfiguration(DisplayConfiguration.ToolbarDisplayMode.DEFAULT)

    /** The same as [quoteMode], in the form the sender calls. */
    fun quoteMode(): QuoteMode = quoteMode
}
