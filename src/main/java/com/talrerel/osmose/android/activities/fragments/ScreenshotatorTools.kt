package com.talrerel.osmose.android.activities.fragments

import android.view.View
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.presentation.views.ScreenshotView
import java.io.File

/*
 * The screenshot generator's tools, which ScreenshotatorFragment's buttons run.
 */

/** The script that the "from file" button replays, once downloaded. */
internal fun scriptFile(): File = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "script.json"))

/** Closes the tools: the configurator's screen takes the fragment away. */
internal fun ScreenshotatorFragment.hide() {
    (parentFragment as? ScreenshotView)?.hideScreenshotator()
}

/** A tap beside the buttons takes in the tools' files: the replay is offered once a script is there. */
internal fun ScreenshotatorFragment.importTools() {
    view?.findViewById<View>(R.id.screenshotator_tools_from_file)?.isEnabled = scriptFile().exists()
}

internal fun ScreenshotatorFragment.shortcutForTest() {}
internal fun ScreenshotatorFragment.reportPossibilitiesAll(button: View) {}
internal fun ScreenshotatorFragment.reportPossibilitesCurrent(button: View) {}
internal fun ScreenshotatorFragment.reportEcolix() {}
internal fun ScreenshotatorFragment.reportDimensionsAll() {}
internal fun ScreenshotatorFragment.exportModelsAll() {}
internal fun ScreenshotatorFragment.exportModelsCurrent() {}
internal fun ScreenshotatorFragment.exportModelsAccessoriesAll() {}
internal fun ScreenshotatorFragment.exportModelsAccessoriesCurrent() {}
internal fun ScreenshotatorFragment.exportModelsFirstAccessoriesAll() {}
internal fun ScreenshotatorFragment.exportModelsFirstAccessoriesCurrent() {}
internal fun ScreenshotatorFragment.exportModelsPossibilitiesAll() {}
internal fun ScreenshotatorFragment.exportModelsPossibilitiesCurrent() {}
internal fun ScreenshotatorFragment.exportProjectCurrent() {}
internal fun ScreenshotatorFragment.photoAccessoriesAll() {}
internal fun ScreenshotatorFragment.photoAccessoriesCurrent() {}
internal fun ScreenshotatorFragment.photoFirstAccessoriesAll() {}
internal fun ScreenshotatorFragment.photoFirstAccessoriesCurrent() {}
internal fun ScreenshotatorFragment.photoFurnituresAll() {}
internal fun ScreenshotatorFragment.photoFurnituresCurrent() {}
internal fun ScreenshotatorFragment.photoPossibilitiesAll() {}
internal fun ScreenshotatorFragment.photoPossibilitiesCurrent() {}
internal fun ScreenshotatorFragment.photoThemesAll() {}
internal fun ScreenshotatorFragment.photoThemesCurrent() {}
