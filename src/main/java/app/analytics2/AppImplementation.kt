package app.analytics2

import app.base.common.storage.prefs.PreferenceStore
import app.base.shared.model.logic.reporting.ErrorReporter
import app.client.core.ui.base.toolbar.config.DisplayConfiguration

/**
 * What sets this app apart from the others built on the same code: its feature flags, its AR
 * support, how it sends quotes and how the configurator shows its toolbar.
 */
class AppImplementation(
    private val enabledFlags: Set<FeatureFlag> = emptySet(),
    val isArAvailable: Boolean = false,
    val quoteMode: QuoteMode = QuoteMode.QUOTES,
) {

    enum class FeatureFlag {
        ENABLE_CACHED_JSON,
        ENABLE_STORE_MODE,
        NEEDS_VUFORIA_DATA,
        SCREENSHOT_GENERATOR_ENABLED,
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
    }

    /** The store mode is on while the user has turned it on in the settings (STORE_MODE). */
    fun isEnabled(flag: FeatureFlag): Boolean = flag in enabledFlags ||
        flag == FeatureFlag.ENABLE_STORE_MODE && PreferenceStore.preferences.getBoolean("STORE_MODE", false)

    /** Logs [error]; a [silent] one at warning level, the others at error level. */
    fun reportError(error: Throwable, silent: Boolean) = ErrorReporter.logger().logException(error, !silent)

    /** The toolbar of a configuration without modular furniture. */
    fun getDefaultDisplayConfiguration() = DisplayConfiguration(DisplayConfiguration.ToolbarDisplayMode.DEFAULT)

    /** The toolbar of a configuration with modular furniture. */
    fun getDisplayConfiguration() = DisplayConfiguration(DisplayConfiguration.ToolbarDisplayMode.DEFAULT)

    /** The same as [quoteMode], in the form the sender calls. */
    fun quoteMode(): QuoteMode = quoteMode

    /** Keeps [lines] in the log that goes with the next error report. */
    fun addLogLines(lines: List<String>) = lines.forEach { android.util.Log.i("Osmose", it) }

    fun report(report: app.client.main.shared.domain.errors.Errors.Report) =
        reportError(report.throwable, report.visibility == app.client.main.shared.domain.errors.Errors.Visibility.SILENT)
}
