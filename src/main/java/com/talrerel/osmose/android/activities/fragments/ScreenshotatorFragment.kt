/*
 * Builds a tools panel where buttons call export, photo and report handlers, and a switch stores a
 * detailed-report preference. onCreateView inflates the layout and binds it, then sets up
 * listeners inside runWithViewContent, whose receiver is the ViewHolder declared below. The holder
 * resolves each control lazily, so each id is looked up on its first access in that block. The
 * replay button's enabled state and the switch's initial state are both read once, at view
 * creation. The switch writes its state under the same preference key it was read from, so the
 * state persists.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import java.io.File

/**
 * Screen of tools to export models, take photos and generate reports.
 */
internal class ScreenshotatorFragment : BaseFragment<ScreenshotatorFragment.ViewHolder>() {

    /**
     * Inflates the panel, binds it, then attaches listeners to each control the holder declares,
     * returning the inflated root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host adds the returned view to container;
        // container is passed only so the layout parameters can be resolved.
        val view = inflater.inflate(
            R.layout.fragment_visualization_screenshotator, container, false
        )
        // This runs before the block below, which reaches every control through the holder that
        // createViewHolder builds around a root view.
        bindViewContainer(view, savedInstanceState)
        // The block's receiver is the ViewHolder, copied into a local named it; click-listener
        // lambdas below have their own implicit it, which hides this local.
        runWithViewContent { val it = this
            // A tap anywhere on the panel root runs importTools, separately from the specific
            // buttons below.
            it.root.setOnClickListener { importTools() }
            it.toolsCloseButton.value.setOnClickListener { hide() }
            // The existence check below runs only once, so a script that appears while the panel
            // is open does not enable the button until the view is created again.
            it.toolsFromFileButton.value.setOnClickListener { shortcutForTest() }
            // Replaying a script is only possible when one has been downloaded
            it.toolsFromFileButton.value.isEnabled = File(
                Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "script.json")
            ).exists()
            // The saved value is applied before the change listener is attached, so setting it
            // here does not write the same value back to the store.
            it.detailedSwitch().isChecked = PreferencesStore.getBoolean(
                it.root.context,
                "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
            )
            // This lambda names its parameters explicitly, so it still refers to the holder, and
            // the store is reached through the root's context.
            it.detailedSwitch().setOnCheckedChangeListener {
                    _, isChecked ->
                PreferencesStore.putBoolean(
                    it.root.context,
                    "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", isChecked
                )
            }
            // Here it is the clicked View from the OnClickListener, not the holder, so
            // reportPossibilitiesAll receives the tapped button.
            it.reportPossibilitiesAllButton.value.setOnClickListener { reportPossibilitiesAll(it) }
            // As above, the handler receives the clicked view rather than the holder.
            it.possibilitiesCurrentButton.value.setOnClickListener { reportPossibilitesCurrent(it) }
            it.reportEcolixButton.value.setOnClickListener { reportEcolix() }
            it.reportDimensionsAllButton.value.setOnClickListener { reportDimensionsAll() }
            it.exportModelsAllButton.value.setOnClickListener { exportModelsAll() }
            it.exportModelsCurrentButton.value.setOnClickListener { exportModelsCurrent() }
            it.exportModelsAccessoriesAllButton.value.setOnClickListener { exportModelsAccessoriesAll() }
            it.exportModelsAccessoriesCurrentButton.value.setOnClickListener { exportModelsAccessoriesCurrent() }
            it.exportModelsFirstAccessoriesAllButton.value.setOnClickListener { exportModelsFirstAccessoriesAll() }
            it.exportModelsFirstAccessoriesCurrentButton.value.setOnClickListener { exportModelsFirstAccessoriesCurrent() }
            it.exportModelsPossibilitiesAllButton.value.setOnClickListener { exportModelsPossibilitiesAll() }
            it.exportModelsPossibilitiesCurrentButton.value.setOnClickListener { exportModelsPossibilitiesCurrent() }
            it.exportProjectCurrentButton.value.setOnClickListener { exportProjectCurrent() }
            it.photoAccessoriesAllButton.value.setOnClickListener { photoAccessoriesAll() }
            it.photoAccessoriesCurrentButton.value.setOnClickListener { photoAccessoriesCurrent() }
            it.photoFirstAccessoriesAllButton.value.setOnClickListener { photoFirstAccessoriesAll() }
            it.photoFirstAccessoriesCurrentButton.value.setOnClickListener { photoFirstAccessoriesCurrent() }
            it.photoFurnitureAllButton.value.setOnClickListener { photoFurnituresAll() }
            it.photoFurnitureCurrentButton.value.setOnClickListener { photoFurnituresCurrent() }
            it.photoPossibilitiesAllButton.value.setOnClickListener { photoPossibilitiesAll() }
            it.photoPossibilitiesCurrentButton.value.setOnClickListener { photoPossibilitiesCurrent() }
            it.photoThemesAllButton.value.setOnClickListener { photoThemesAll() }
            it.photoThemesCurrentButton.value.setOnClickListener { photoThemesCurrent() }
        }
        return view
    }

    /**
     * Wraps an inflated root in this screen's holder so its controls can be looked up by id.
     */
    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    /**
     * Holds lazily resolved references to the panel's controls; each findView runs at most once,
     * on the first read of value, so reads must come after the root holds the inflated layout.
     */
    class ViewHolder(root: View) : ScreenBase(root) {

        override fun onCreate2(savedInstanceState: Bundle?) {
            // Not used.
        }

        override fun onStart2() {
            // Not used.
        }

        val toolsCloseButton: Lazy<View> = lazy { findView(R.id.screenshotator_tools_close) }
        val toolsFromFileButton: Lazy<View> = lazy { findView(R.id.screenshotator_tools_from_file) }
        /**
         * The cast throws at first access if the view with this id is not a SwitchCompat.
         */
        val detailedReportSwitch: Lazy<SwitchCompat> = lazy {
            findView(
                R.id.screenshotator_report_detailed
            ) as SwitchCompat
        }
        val reportPossibilitiesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_report_possibilities_all) }
        val possibilitiesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_possibilities_current) }
        val reportEcolixButton: Lazy<View> = lazy { findView(R.id.screenshotator_report_ecolix) }
        val reportDimensionsAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_report_dimensions_all) }
        val exportModelsAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_all) }
        val exportModelsCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_current) }
        val exportModelsAccessoriesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_accessories_all) }
        val exportModelsAccessoriesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_accessories_current) }
        val exportModelsFirstAccessoriesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_first_accessories_all) }
        val exportModelsFirstAccessoriesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_first_accessories_current) }
        val exportModelsPossibilitiesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_possibilities_all) }
        val exportModelsPossibilitiesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_models_possibilities_current) }
        val exportProjectCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_export_project_current) }
        val photoPossibilitiesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_possibilities_current) }
        val photoPossibilitiesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_possibilities_all) }
        val photoAccessoriesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_accessories_all) }
        val photoAccessoriesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_accessories_current) }
        val photoFirstAccessoriesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_first_accessories_all) }
        val photoFirstAccessoriesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_first_accessories_current) }
        val photoFurnitureAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_furniture_all) }
        val photoFurnitureCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_furniture_current) }
        val photoThemesAllButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_themes_all) }
        val photoThemesCurrentButton: Lazy<View> = lazy { findView(R.id.screenshotator_photo_themes_current) }

        /**
         * Forces the lazy lookup on its first call; onCreateView calls it twice, once to set the
         * saved state and once to attach the listener, and both calls return the same instance.
         */
        fun detailedSwitch(): SwitchCompat {
            return detailedReportSwitch.value
        }
    }
}
