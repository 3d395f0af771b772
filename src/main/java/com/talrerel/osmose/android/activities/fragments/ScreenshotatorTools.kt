/*
 * Extension functions on ScreenshotatorFragment back the screenshot generator's buttons. Each tool
 * takes its configurations from all() or current() and turns them into CSV rows, model files or
 * photo names. Reports and exports are written under toolsFolder() before the tool returns,
 * because the catalog lookups call blockingGet, and a toast then shows the path. Photos are the
 * exception: PhotoScript registers itself in ScreenshotConfigHolder and moves through its steps
 * asynchronously, driven by the configurator's load listener and its screenshot callback on the
 * main looper.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.analytics2.AppController
import app.base.common.storage.prefs.PreferenceStore
import app.configurator.model.loading.ConfiguratorController
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.model.screenshot.ScreenshotType
import app.suite.common.kit.resources.ScreenshotConfigHolder
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.views.ScreenshotView
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore
import core.datalayer.cached.FurnitureData
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/*
 * The screenshot generator's tools, which ScreenshotatorFragment's buttons run. "All" works on every
 * product of the current catalog, "current" on the configurations of the open project. Reports and
 * exports go to the tools' folder; photos go through the configurator's screenshots, as a script.
 */

/** The script that the "from file" button replays, once downloaded. */
internal fun scriptFile(): File = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "script.json"))

/** Where the reports and exports go. */
internal fun toolsFolder(): File = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "screenshotator")).apply { mkdirs() }

/** Closes the tools: the configurator's screen takes the fragment away. */
internal fun ScreenshotatorFragment.hide() {
    (parentFragment as? ScreenshotView)?.hideScreenshotator()
}

/** A tap beside the buttons takes in the tools' files: the replay is offered once a script is there. */
internal fun ScreenshotatorFragment.importTools() {
    // Enables the replay button only if script.json exists at tap time; before the view exists the
    // call does nothing.
    view?.findViewById<View>(R.id.screenshotator_tools_from_file)?.isEnabled = scriptFile().exists()
}

/** Replays script.json: {"name": …, "steps": [{"furniture_id": …, "name": …}]}, a photo a step. */
internal fun ScreenshotatorFragment.shortcutForTest() {
    // A missing file, bad JSON or a missing key throws from File or org.json, and nothing here
    // catches it.
    val script = JSONObject(scriptFile().readText())
    val steps = script.getJSONArray("steps").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
    // Looks up all step ids in one query; associateBy keeps one product per id, so a repeated id
    // is looked up once.
    val furnitures = DataCache.instance.getFurnitures().byIds(steps.map { it.getLong("furniture_id") }).toList().blockingGet().associateBy { it.id() }
    // Steps keep their order, and a step whose product id was not found is dropped. Example: ids
    // 3, 7, 3 with 7 unknown give two photos, both of product 3, under the first and third step
    // names.
    PhotoScript(script.getString("name"), steps.mapNotNull { step -> furnitures[step.getLong("furniture_id")]?.let { it to step.getString("name") } }).start()
}

internal fun ScreenshotatorFragment.reportPossibilitiesAll(button: View) = possibilitiesReport(button, "possibilities_all", all())
internal fun ScreenshotatorFragment.reportPossibilitesCurrent(button: View) = possibilitiesReport(button, "possibilities_current", current())

/** The Ecolix report: the open project's products as the Ecolix quote sends them. */
internal fun ScreenshotatorFragment.reportEcolix() = written(report("ecolix", listOf("reference", "name", "quantity", "price", "ecotax"),
    current().map { listOf(it.reference(), it.name(), "1", it.furniture().price()?.toString().orEmpty(), it.furniture().ecotax()?.toString().orEmpty()) }))

/**
 * One row per product of the current catalog, with its three dimensions as text.
 */
internal fun ScreenshotatorFragment.reportDimensionsAll() = written(report("dimensions_all", listOf("id", "reference", "name", "x", "y", "z"),
    all().map { it.furniture().let { f -> listOf(f.id().toString(), f.reference(), f.name(), f.getXAsString(false), f.getYAsString(false), f.getZAsString(false)) } }))

/**
 * The model exports differ in which documents they take: the product's own model, every part's
 * model, only the first part's, or every part's and every shade's. Each one writes to its own
 * folder, which exportModels empties first, and listOfNotNull and mapNotNull drop missing models.
 */
internal fun ScreenshotatorFragment.exportModelsAll() = exportModels("models_all", all()) { listOfNotNull(it.furniture().model()) }
internal fun ScreenshotatorFragment.exportModelsCurrent() = exportModels("models_current", current()) { listOfNotNull(it.furniture().model()) }
internal fun ScreenshotatorFragment.exportModelsAccessoriesAll() = exportModels("accessories_all", all()) { c -> c.parts().mapNotNull { it.model() } }
internal fun ScreenshotatorFragment.exportModelsAccessoriesCurrent() = exportModels("accessories_current", current()) { c -> c.parts().mapNotNull { it.model() } }
internal fun ScreenshotatorFragment.exportModelsFirstAccessoriesAll() = exportModels("first_accessories_all", all()) { c -> listOfNotNull(c.parts().firstOrNull()?.model()) }
internal fun ScreenshotatorFragment.exportModelsFirstAccessoriesCurrent() = exportModels("first_accessories_current", current()) { c -> listOfNotNull(c.parts().firstOrNull()?.model()) }
internal fun ScreenshotatorFragment.exportModelsPossibilitiesAll() = exportModels("possibilities_all", all()) { c -> c.parts().mapNotNull { it.model() } + c.shades().values.mapNotNull { it.model() } }
internal fun ScreenshotatorFragment.exportModelsPossibilitiesCurrent() = exportModels("possibilities_current", current()) { c -> c.parts().mapNotNull { it.model() } + c.shades().values.mapNotNull { it.model() } }

/** The open project as JSON: its name and its configurations, with their parts and shades. */
internal fun ScreenshotatorFragment.exportProjectCurrent() {
    // Without an open project nothing is written and no toast appears.
    val project = AppController.instance().projectState?.project ?: return
    val configurations = JSONArray()
    project.basicConfigurations().forEach { c ->
        configurations.put(JSONObject().put("instance_id", c.instanceId()).put("furniture_id", c.furniture().id()).put("reference", c.reference())
            .put("name", c.name()).put("parts", JSONArray(c.parts().map { it.name() })).put("shades", JSONArray(c.shades().values.map { it.name() })))
    }
    // Overwrites the previous export; toString(2) indents the JSON by two spaces.
    written(File(toolsFolder(), "project_current.json").apply { writeText(JSONObject().put("name", project.name()).put("configurations", configurations).toString(2)) })
}

/**
 * Each photo tool turns a configuration into the names of its photos, one photo per name and all
 * of the same product: the reference alone, reference_part for every part, or the same for the
 * first part only.
 */
internal fun ScreenshotatorFragment.photoFurnituresAll() = photos("furnitures_all", all()) { listOf(it.reference()) }
internal fun ScreenshotatorFragment.photoFurnituresCurrent() = photos("furnitures_current", current()) { listOf(it.reference()) }
internal fun ScreenshotatorFragment.photoAccessoriesAll() = photos("accessories_all", all()) { c -> c.parts().map { c.reference() + "_" + it.name() } }
internal fun ScreenshotatorFragment.photoAccessoriesCurrent() = photos("accessories_current", current()) { c -> c.parts().map { c.reference() + "_" + it.name() } }
internal fun ScreenshotatorFragment.photoFirstAccessoriesAll() = photos("first_accessories_all", all()) { c -> c.parts().take(1).map { c.reference() + "_" + it.name() } }
internal fun ScreenshotatorFragment.photoFirstAccessoriesCurrent() = photos("first_accessories_current", current()) { c -> c.parts().take(1).map { c.reference() + "_" + it.name() } }
/**
 * Example: reference A12 with parts P1, P2 and shades red, blue gives A12_P1_red, A12_P1_blue,
 * A12_P2_red and A12_P2_blue; without shades it gives A12_P1 and A12_P2.
 */
internal fun ScreenshotatorFragment.photoPossibilitiesAll() = photos("possibilities_all", all()) { c -> possibilities(c).map { c.reference() + "_" + it } }
internal fun ScreenshotatorFragment.photoPossibilitiesCurrent() = photos("possibilities_current", current()) { c -> possibilities(c).map { c.reference() + "_" + it } }
/**
 * One photo named after the theme row's name, or reference_default when there is no theme, no row
 * or no name.
 */
internal fun ScreenshotatorFragment.photoThemesAll() = photos("themes_all", all()) { listOf(it.reference() + "_" + (it.theme()?.row?.get("name") ?: "default")) }
internal fun ScreenshotatorFragment.photoThemesCurrent() = photos("themes_current", current()) { listOf(it.reference() + "_" + (it.theme()?.row?.get("name") ?: "default")) }

/** The configurations of the open project. */
private fun current(): List<Configuration> = AppController.instance().projectState?.project?.basicConfigurations().orEmpty()

/** A configuration of each product of the current catalog's categories. */
private fun all(): List<Configuration> {
    val data = DataCache.instance
    // With no current catalog the list is empty, so the reports have only their header and no
    // photo is taken.
    val catalog = data.getCatalogs().findCurrent(false) ?: return emptyList()
    val categories = (data.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore).let { it.expand(it.catalogCategories(catalog)) }
    // Returns before querying with an empty id list.
    if (categories.isEmpty()) return emptyList()
    // distinctBy keeps the first entry of each product id; each product then gets a new
    // Configuration numbered 1, 2, 3… in list order.
    return data.getFurnitures().getByCategoryIds(categories.map { it.id() }, null, null, FurnitureData.Visibility.ALL, FurnitureData.Rooms.INCLUDE_ROOMS)
        .toList().blockingGet().distinctBy { it.id() }.mapIndexed { i, furniture -> Configuration(furniture, i + 1L) }
}

/** The possibilities of a configuration: each of its parts, in each of its shades when it has some. */
private fun possibilities(c: Configuration): List<String> =
    c.parts().flatMap { part -> if (c.shades().isEmpty()) listOf(part.name()) else c.shades().values.map { part.name() + "_" + it.name() } }

/**
 * With the detailed preference on, there is one row per possibility; otherwise one row per
 * configuration with the count. Example: 2 parts and 3 shades give 6 rows, or one row with 6.
 */
private fun ScreenshotatorFragment.possibilitiesReport(button: View, name: String, configurations: List<Configuration>) {
    val detailed = PreferenceStore.getBoolean(button.context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS")
    written(report(name, if (detailed) listOf("reference", "name", "possibility") else listOf("reference", "name", "possibilities"),
        configurations.flatMap { c -> if (detailed) possibilities(c).map { listOf(c.reference(), c.name(), it) } else listOf(listOf(c.reference(), c.name(), possibilities(c).size.toString())) }))
}

/** Writes a report: a header line, then a line a row, the values separated by semicolons. */
private fun report(name: String, header: List<String>, rows: List<List<String>>): File =
    File(toolsFolder(), "$name.csv").apply { writeText((listOf(header) + rows).joinToString("") { it.joinToString(";") + "\n" }) }

/** Copies the downloaded model files that [models] gives for each configuration into the tools' folder [name]. */
private fun ScreenshotatorFragment.exportModels(name: String, configurations: List<Configuration>, models: (Configuration) -> List<com.talrerel.osmose.core.model.objects.server.Document>) {
    // The folder is deleted and recreated so files from an earlier export of the same name never
    // remain.
    val folder = File(toolsFolder(), name).apply { deleteRecursively(); mkdirs() }
    // A document shared by several configurations is copied once; a null from fileNoDownload skips
    // it, and copyTo overwrites a file already there.
    configurations.flatMap(models).distinctBy { it.id() }.forEach { document ->
        Model.files().fileNoDownload(document)?.let { File(it).copyTo(File(folder, File(it).name), true) }
    }
    written(folder)
}

/** Takes a photo of each configuration's product that has a 3D model, for each name that [names] gives it, through a [PhotoScript]. */
private fun ScreenshotatorFragment.photos(label: String, configurations: List<Configuration>, names: (Configuration) -> List<String>) {
    // Products without a 3D model are left out; each remaining name becomes a (product, name)
    // step.
    PhotoScript(label, configurations.filter { it.furniture().model() != null }.flatMap { c -> names(c).map { c.furniture() to it } }).start()
    // start() returns once the first step is launched, so this toast appears while the photos are
    // still being taken.
    written(File(label))
}

private fun ScreenshotatorFragment.written(file: File) = Toast.makeText(requireContext(), file.path, Toast.LENGTH_LONG).show()

/**
 * Takes the photos of [steps] one after the other: for each, the configurator opens its product,
 * and once loaded takes a screenshot, which it delivers to this script (the scripts of the
 * screenshot controller); the host saves it in the generator's pictures folder, "<subfolder> <label>",
 * under the step's name.
 */
internal class PhotoScript(private val label: String, private val steps: List<Pair<Furniture, String>>) : ScreenshotConfigHolder.Screenshotator {
    // Position of the step being photographed; it advances only in onScreenshot, after that step's
    // file is renamed.
    private var index = 0
    private val handler = Handler(Looper.getMainLooper())

    // True while this script is the registered one; starting another script, or finish(), makes
    // every later callback of this one a no-op.
    val isRunning get() = ScreenshotConfigHolder.screenshotator === this

    // Registers before the first step so isRunning already holds when the callbacks come; with no
    // steps, next() calls finish() at once.
    fun start() {
        ScreenshotConfigHolder.screenshotator = this
        next()
    }

    // Example: a resource string Photos and the label themes_all give the subfolder "Photos
    // themes_all".
    override fun resolveSubfolder(context: Context, res: Int): String = context.getString(res) + " " + label

    private fun next() {
        // Past the last step the script unregisters and stops.
        val step = steps.getOrNull(index) ?: return finish()
        val presenter = Presenters.configurator()
        // The pending request names the step's product and is set before the session starts.
        ProjectLauncher.pending = ProjectRequest().also { it.furniture = step.first }
        presenter.session().start()
        // The cache must exist here or !! throws; the scripts take the label, the loading dialog
        // and this script's callback.
        presenter.screenshots.cache!!.scripts.also {
            it.scriptName = label
            it.loadingDialog = presenter.dialogs
            it.onScreenshot = ::onScreenshot
        }
        val shoot = { presenter.screenshots.requestScreenshot(ScreenshotType.AUTOMATIC, null, null, null) }
        // Shoots at once if the configurator is already idle; otherwise the load listener,
        // replaced at each step, refreshes the views and shoots, but only while the script is
        // still running.
        if (presenter.controller.state == ConfiguratorController.State.IDLE) shoot()
        else presenter.controller.listener = { presenter.refreshViews(); if (isRunning) shoot() }
    }

    private fun onScreenshot() {
        // Screenshots that arrive after this script was replaced, or after its last step, are
        // ignored.
        if (!isRunning || index >= steps.size) return
        // Renames the latest screenshot file to the step's name plus .png in the same folder; with
        // no file, the step still advances without a rename.
        Presenters.configurator().screenshots.getScreenshotFile()?.let { it.renameTo(File(it.parentFile, steps[index].second + ".png")) }
        // Posting next() instead of calling it starts the following step after the screenshot
        // callback has returned.
        index++
        handler.post(::next)
    }

    private fun finish() {
        // Clears the script name, if the cache exists, before unregistering.
        Presenters.configurator().screenshots.cache?.scripts?.scriptName = null
        ScreenshotConfigHolder.screenshotator = null
    }
}
