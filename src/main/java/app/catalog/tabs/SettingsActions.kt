/*
 * Small adapters for the settings screen's rows: getters read a value from PreferenceStore, and
 * setters or listeners write it back. Most writers then call AppController.onSettingsChanged so
 * the rendering side rereads the settings, and the buttons act through the SettingsController
 * host: its activity, its dialogs and its applyAdjustableItems redraw of the rows. Setter enums
 * find their key through the getter enum with the same entry name, so the two lists must keep
 * matching names.
 */
package app.catalog.tabs

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.analytics2.AppController
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.project.ui.CatalogLoaderTask
import app.project.ui.ViewUtils
import app.ui.dialogs.QuestionDialog
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.VideoActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

// The small listeners, getters and setters of the settings rows (SettingsController). Each stores
// its value in the app's preference store, under the key that the parts reading it use.

/** The content buttons: 0 updates the catalog, 1 changes it (the catalog list), 2 downloads everything for offline use. */
class ControllerAction(private val action: Int, private val host: SettingsController) : View.OnClickListener {
    /**
     * Action 0 asks about an update and 2 about a full download, each through a question dialog
     * whose answer runs the host's listener; any other value, 1 included, changes the catalog at
     * once with no dialog.
     */
    override fun onClick(view: View?) {
        val (tag, message, callback) = when (action) {
            0 -> Triple(SettingsController.DialogTag.UPDATE, R.string.sentence_update_catalog, host.updateListener)
            2 -> Triple(SettingsController.DialogTag.DOWNLOAD_ALL, R.string.sentence_download_all, host.downloadAllListener)
            // Changing the catalog refreshes it if it is outdated, and opens home at the catalog list.
            else -> {
                host.refreshCatalogIfNeeded()
                // CLEAR_TOP closes the activities above the home activity when it is already in
                // the task, so the catalog list opens there.
                val home = HomeNavigationActivity.getHomeIntent(host.activity!!).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The early return skips the dialog code below.
                return host.activity!!.startActivity(home.putExtra(CatalogLoaderTask.CATALOG_ITEM_KEY, CatalogItem(CatalogItem.DisplayMode.CATALOGS)))
            }
        }
        // Only actions 0 and 2 get here, so any title that isn't 0's is the download one.
        val title = if (action == 0) R.string.update_catalog else R.string.download_all
        // The answer goes to resultCallback, and the dialog's tag comes from DialogTag.tag for
        // this host.
        QuestionDialog.newInstance(false, ScreenHelpers.getControllerString(host, title), ScreenHelpers.getControllerString(host, message), ScreenHelpers.getControllerString(host, android.R.string.ok))
            .apply { resultCallback = callback }
            .show(host.activity!!.supportFragmentManager, tag.tag(host))
    }
}

/** The general help setting: on until the user turns it off. */
object HelpListener : (Context) -> Boolean? {
    const val KEY = "GENERAL_HELP_DISABLED"

    /**
     * The store keeps whether help is disabled, so the value is inverted for the switch.
     */
    override fun invoke(context: Context): Boolean = !PreferenceStore.getBoolean(context, KEY)
}

/** Stores the general help setting. */
object HelpSwitchListener : (CompoundButton, Boolean) -> Unit {
    /**
     * Turning the switch on stores false under the disabled key.
     */
    override fun invoke(button: CompoundButton, enabled: Boolean) = PreferenceStore.putBoolean(button.context, HelpListener.KEY, !enabled)
}

/** Plays the intro video again. */
class IntroVideoListener(private val path: String, private val host: SettingsController, private val position: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) = VideoActivity.startWithUrl(host.activity!!, path)
}

/** The screenshot generator's parameters; the 3D screen reads the integer ones. */
enum class ScreenshotGetter(private val key: String, private val whole: Boolean, private val default: Double) :
    (Context) -> Double {
    /**
     * Entries flagged true are stored as integers and read without the default, which only the
     * double entry, DISTANCE, passes to the store.
     */
    HORIZONTAL_ANGLE("SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL", true, 0.0),
    VERTICAL_ANGLE("SCREENSHOTATOR_VIEW_ANGLE_VERTICAL", true, 0.0),
    DISTANCE("SCREENSHOTATOR_DISTANCE", false, 1.0),
    FOV_FACTOR("SCREENSHOTATOR_FOV_FACTOR", true, 1.0),
    RESOLUTION_X("SCREENSHOTATOR_OUTPUT_WIDTH", true, 0.0),
    RESOLUTION_Y("SCREENSHOTATOR_OUTPUT_HEIGHT", true, 0.0);

    override fun invoke(context: Context): Double =
        if (whole) PreferenceStore.getInt(context, key).toDouble() else PreferenceStore.getDouble(context, key, default)

    fun store(context: Context, value: Double) {
        // Integer entries are truncated: 12.7 stored for HORIZONTAL_ANGLE becomes 12 and reads
        // back as 12.0.
        if (whole) PreferenceStore.putInt(context, key, value.toInt()) else PreferenceStore.putDouble(context, key, value)
        // Called after the write, so listeners reread the stored value.
        AppController.onSettingsChanged()
    }
}

enum class ScreenshotSetter : (Context, Double) -> Unit {
    HORIZONTAL_ANGLE, VERTICAL_ANGLE, DISTANCE, FOV_FACTOR, RESOLUTION_X, RESOLUTION_Y;

    /**
     * The getter with the same name does the storing; a name missing there would make valueOf
     * throw IllegalArgumentException.
     */
    override fun invoke(context: Context, value: Double) = ScreenshotGetter.valueOf(name).store(context, value)
}

/** Stores the index chosen in a list under [key] and tells the 3D screen. */
open class SelectionListener(private val key: String) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Stores the list position itself, not the item's id or text.
        PreferenceStore.setSelection(parent.context, key, position)
        AppController.onSettingsChanged()
    }

    /**
     * Leaves the stored position as it was.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}
}

object ScreenshotOverlayGetter : (Context) -> Int {
    /**
     * Reads the key that ScreenshotOverlayListener writes.
     */
    override fun invoke(context: Context) = PreferenceStore.getSelection(context, "SCREENSHOTATOR_OVERLAY")
}

class ScreenshotOverlayListener(host: SettingsController) : SelectionListener("SCREENSHOTATOR_OVERLAY")

object ScreenshotDimensionsGetter : (Context) -> Int {
    /**
     * Reads the key that ScreenshotDimensionsListener writes.
     */
    override fun invoke(context: Context) = PreferenceStore.getSelection(context, "SCREENSHOTATOR_DIMENSIONS")
}

class ScreenshotDimensionsListener(host: SettingsController) : SelectionListener("SCREENSHOTATOR_DIMENSIONS")

object AntialiasingGetter : (Context) -> Boolean? {
    override fun invoke(context: Context) = PreferenceStore.getBoolean(context, "ANTIALIAS_ACTIVATION")
}

class AntialiasingListener(private val host: SettingsController) : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, enabled: Boolean) {
        // The switch state is stored as it is, then the rendering is told.
        PreferenceStore.putBoolean(button.context, "ANTIALIAS_ACTIVATION", enabled)
        AppController.onSettingsChanged()
    }
}

/** The rendering's image adjustments and their default tone. */
enum class ImageAdjustment(val key: String, val default: Double) : (Context) -> Double {
    LUMINOSITY("IMAGE_LUMINOSITY", 0.0),
    CONTRAST("IMAGE_CONTRAST", 1.0),
    SATURATION("IMAGE_SATURATION", 1.0);

    /**
     * Each entry falls back to its own default when nothing is stored; DefaultToneListener writes
     * these same defaults back.
     */
    override fun invoke(context: Context) = PreferenceStore.getDouble(context, key, default)
}

/** Stores the adjustment at [index] of [ImageAdjustment]. */
class ImageAdjustmentListener(private val index: Int, private val host: SettingsController) : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        // The index follows declaration order: 0 LUMINOSITY, 1 CONTRAST, 2 SATURATION; any other
        // index throws ArrayIndexOutOfBoundsException.
        PreferenceStore.putDouble(context, ImageAdjustment.values()[index].key, value)
        AppController.onSettingsChanged()
    }
}

/** Puts every image adjustment back to its default. */
class DefaultToneListener(private val host: SettingsController) : View.OnClickListener {
    override fun onClick(view: View?) {
        // All three are written before the single onSettingsChanged call, then the host redraws
        // its rows with the new values.
        for (adjustment in ImageAdjustment.values()) PreferenceStore.putDouble(host.activity!!, adjustment.key, adjustment.default)
        AppController.onSettingsChanged()
        host.applyAdjustableItems()
    }
}

/** Stores the filter order chosen in R.array.filter_order_values. */
class FilterOrderIndexSetter(private val host: SettingsController) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The array holds numbers as strings: the row at position 2 stores the third entry parsed
        // as an Int, and an entry that isn't a whole number throws NumberFormatException.
        PreferenceStore.putInt(parent.context, "FILTER_ORDER", host.getStringArray(R.array.filter_order_values)[position].toInt())
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}

/** The tracking filters' cutoffs, with the defaults that FilterDefaultsClickListener restores. */
enum class FilterCutoffGetter(val key: String, private val default: Double) : (Context) -> Double {
    ROTATION_CUTOFF_MIN("ROTATION_FILTER_MINCUTOFF", 50.0),
    ROTATION_BETA("ROTATION_FILTER_BETA", 0.01),
    ROTATION_DCUTOFF("ROTATION_FILTER_DCUTOFF", 1.5),
    TRANSLATION_CUTOFF_MIN("TRANSLATION_FILTER_MINCUTOFF", 50.0),
    TRANSLATION_BETA("TRANSLATION_FILTER_BETA", 0.005),
    TRANSLATION_DCUTOFF("TRANSLATION_FILTER_DCUTOFF", 7.0);

    override fun invoke(context: Context) = PreferenceStore.getDouble(context, key, default)
}

/** Stores a cutoff: indices 2 to 4 are the rotation's minimum, beta and d-cutoff, 5, 0 and 1 the translation's. */
class FilterCutoffListener(private val index: Int, private val host: SettingsController) : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        // Example: index 0 writes TRANSLATION_FILTER_BETA and 3 writes ROTATION_FILTER_BETA; 5 and
        // any index outside 0 to 5 write TRANSLATION_FILTER_MINCUTOFF.
        val cutoff = when (index) {
            0 -> FilterCutoffGetter.TRANSLATION_BETA
            1 -> FilterCutoffGetter.TRANSLATION_DCUTOFF
            2 -> FilterCutoffGetter.ROTATION_CUTOFF_MIN
            3 -> FilterCutoffGetter.ROTATION_BETA
            4 -> FilterCutoffGetter.ROTATION_DCUTOFF
            else -> FilterCutoffGetter.TRANSLATION_CUTOFF_MIN
        }
        PreferenceStore.putDouble(context, cutoff.key, value)
    }
}

/** Puts the price settings of [catalogs] back to their defaults. */
class DefaultCatalogsListener(private val host: SettingsController, private val catalogs: List<Catalog>) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = host.activity!!
        for (catalog in catalogs) {
            // For each catalog: prices shown, not forced into the default currency, scale 1; these
            // are the same values CatalogPriceAction falls back to for the two switches.
            CatalogPriceListener.store(context, 0, catalog, true)
            CatalogPriceListener.store(context, 1, catalog, false)
            ViewUtils.setCatalogScale(context, catalog, java.math.BigDecimal.ONE)
        }
        // The rows are redrawn once, after all catalogs are reset.
        host.applyAdjustableItems()
    }
}

/** Reads a catalog's price switch: 0 shows its prices (on by default), 1 always shows them in the default currency. */
class CatalogPriceAction(private val which: Int, private val catalog: Catalog) : (Context) -> Boolean? {
    /**
     * The default is which == 0: true for the display switch, false for the currency one.
     */
    override fun invoke(context: Context): Boolean? =
        PreferenceStore.preferences.getBoolean(CatalogPriceListener.key(which, catalog), which == 0)
}

class CatalogPriceListener(private val which: Int, private val host: SettingsController, private val catalog: Catalog) :
    (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, enabled: Boolean) = store(button.context, which, catalog, enabled)

    companion object {
        // Example: a catalog whose id() is 7 gets DISPLAY_PRICES_7 for switch 0 and
        // ALWAYS_DISPLAY_PRICES_IN_DEFAULT_CURRENCY_7 for 1; any value other than 0 counts as 1.
        fun key(which: Int, catalog: Catalog) =
            (if (which == 0) "DISPLAY_PRICES_" else "ALWAYS_DISPLAY_PRICES_IN_DEFAULT_CURRENCY_") + catalog.id()

        // Shared by the switch listener and DefaultCatalogsListener, so both write under the same
        // keys.
        fun store(context: Context, which: Int, catalog: Catalog, enabled: Boolean) =
            PreferenceStore.putBoolean(context, key(which, catalog), enabled)
    }
}

class CatalogCoefficientGetter(private val catalog: Catalog) : (Context) -> Double {
    /**
     * The same per-catalog scale that DefaultCatalogsListener resets to 1, handed to the row as a
     * Double.
     */
    override fun invoke(context: Context) = ViewUtils.getCatalogScale(context, catalog).toDouble()
}

/** The 3D screen's view mode, the index in R.array.tools_catalog_view_mode. */
class VisualizationModeGetter(private val isArAvailable: Boolean) : (Context) -> Int {
    /**
     * Reads the key that VisualizationModeListener writes.
     */
    override fun invoke(context: Context) = PreferenceStore.getSelection(context, "VISUALIZATION_MODE")
}

class VisualizationModeListener(host: SettingsController, isArAvailable: Boolean) : SelectionListener("VISUALIZATION_MODE")

/** The Ecolix account, which the quote sender reads to reach the shop's connector. */
enum class EcolixGetter(val key: String) : (Context) -> String? {
    LOGIN("ECOLIX_LOGIN"), PASSWORD("ECOLIX_PASSWORD"), STORE_CODE("ECOLIX_STORE_CODE");

    /**
     * Each entry reads its own key, which the setter enum entry with the same name writes.
     */
    override fun invoke(context: Context) = PreferenceStore.getString(context, key)
}

enum class EcolixSetter : (Context, String) -> Unit {
    LOGIN, PASSWORD, STORE_CODE;

    /**
     * Looks the key up by entry name, so both enums must keep the same names; a missing one makes
     * valueOf throw.
     */
    override fun invoke(context: Context, value: String) = PreferenceStore.putString(context, EcolixGetter.valueOf(name).key, value)
}

/** Shows the terms of use of the company named by R.string.terms_of_use_company_name. */
class TermsListener(private val host: SettingsController) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The terms text takes the company name string as its format argument.
        AlertDialog.Builder(host.activity!!)
            .setTitle(R.string.display_cgu)
            .setMessage(ScreenHelpers.getString(host.activity!!, R.string.terms_of_use, ScreenHelpers.getControllerString(host, R.string.terms_of_use_company_name)))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/** Applies a store mode change: the settings are built again, locked when the store mode is now on. */
class StoreModeStarter(private val host: SettingsController) : () -> Disposable {
    /**
     * The rebuild is posted to the main thread rather than run in place; disposing the returned
     * Disposable before it runs cancels it.
     */
    override fun invoke(): Disposable = AndroidSchedulers.mainThread().scheduleDirect { host.onStoreModeToggled() }
}
