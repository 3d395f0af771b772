/*
 * Drives adding and removing parts in the 3D scene. loadParts marks the loader LOADING, shows the
 * loading dialog and runs the parts loader, whose result goes to ModelLoadedAction on the main
 * thread. removeParts hands the parts to RemovePartsFunction, and onPartRemoved counts them off.
 * Every load, removal and error ends in finish, which returns state to IDLE and posts the
 * listener. For a load, finish also marks the loader LOADED and hides the dialog. loadedParts and
 * removingParts hold the parts of each kind of step.
 */
package app.configurator.model.loading

import app.analytics2.AppController
import app.base.shared.model.logic.errors.ErrorEvent
import app.configurator.model.ConfiguratorCache
import app.scene.preload.PartRemovingData
import app.scene.preload.SceneDataBuffer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import common.IntPair
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Collections
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.scene.preload.PartAddingData

/**
 * Loads the parts of the open project's configurations into the scene and removes them, one
 * step at a time ([state]), with the loading dialog up while a load runs. [listener] hears, on
 * the main thread, that a load or a removal ended.
 */
class ConfiguratorController(private val cache: ConfiguratorCache, private val dialogs: DialogManager) {

    /**
     * Back to IDLE after every finish, and set to LOADING_PARTS_IN_3D once the part data arrives.
     */
    enum class State { IDLE, LOADING_PART_DATA, LOADING_PARTS_IN_3D, LOADING_PARTS_IN_3D_POST_SPLIT }

    enum class LoadState { NOT_LOADED, LOADING, LOADED }

    /**
     * Volatile, so any thread reads the latest step.
     */
    @Volatile
    var state = State.IDLE

    /** The bytes that the last load had to download first, and how many of them are done. */
    @Volatile
    var downloadSize = 0L

    @Volatile
    var downloadedSize = 0L

    var listener: (() -> Unit)? = null

    /**
     * Wrapped so that each single call on the set is synchronized; the loader and the removal are
     * given these same sets.
     */
    private val loadedParts: MutableSet<BasePart> = Collections.synchronizedSet(HashSet())
    private val removingParts: MutableSet<BasePart> = Collections.synchronizedSet(HashSet())

    /**
     * Runs a block against this controller's cache; ModelLoadedAction is such a block.
     */
    fun <T> withCache(block: (ConfiguratorCache) -> T): T = block(cache)

    /** Loads [parts] of the configuration [configurationId] into the scene, the loading dialog up for [mode]. */
    fun loadParts(configurationId: Long, parts: List<BasePart>, mode: Mode3d) {
        val data = PartAddingData(cache, configurationId)
        // A synchronized, ordered copy of the parts, so a part listed twice appears once.
        val context = ModelLoadContext(this, data, Collections.synchronizedSet(LinkedHashSet(parts)))
        // Set before the dialog shows and the loader starts, so readers see LOADING for the whole
        // load.
        cache.loader.loadState = LoadState.LOADING
        dialogs.showLoadingDialog(mode, null)
        // The result is observed on the main thread. A Throwable that is not an Exception is
        // wrapped so that handleLoadError can take it.
        PartsLoader<Any, Any>(this, cache, loadedParts, data, null).apply(parts)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                state = State.LOADING_PARTS_IN_3D
                @Suppress("UNCHECKED_CAST")
                withCache(ModelLoadedAction(context, loaded as IntPair<List<BasePart>, SceneDataBuffer>))
            }, { error -> handleLoadError(cache, error as? Exception ?: Exception(error), configurationId, parts, null) })
    }

    /**
     * Hands the models to the scene's loading, whose engine runs the editor's load command
     * (CmdLoadJson) for each model.
     */
    fun loadModels(cache: ConfiguratorCache, models: List<Model3D<File>>) {
        // Only the loader state changes here.
        cache.loader.loadState = LoadState.LOADING
    }

    /** The scene holds the parts: the project's configuration shows them. */
    fun onPartsLoaded(cache: ConfiguratorCache, targetId: Long, parts: List<BasePart>, item: PartChooserItem?) {
        // A null configuration stores nothing, but the load still finishes.
        val configuration = cache.transitions.targetState.catalogAccess.getConfiguration(targetId, true)
        parts.forEach { configuration?.storeDisplayedPart(it) }
        // finish(true) marks the loader LOADED and hides the loading dialog.
        finish(cache, true)
    }

    /**
     * Removes [parts] of the configuration [configurationId] from the scene, whose engine runs the
     * editor's unload command (CmdUnload) for each. Removing the body of a furniture
     * takes its configuration out of the project.
     */
    fun removeParts(configurationId: Long, parts: List<BasePart>) {
        val data = PartRemovingData(cache, configurationId)
        if (parts.isEmpty()) {
            // Nothing of it is in the scene (a product without 3D data): it only leaves the project.
            AppController.instance().projectState?.project?.removeConfiguration(data.originalConfig)
            // Not a load, so the loader state and the dialog stay as they are.
            finish(cache, false)
            return
        }
        // The first part is stored in the removal's data.
        data.part = parts.first()
        RemovePartsFunction(this, data, removingParts).invoke(parts)
    }

    /**
     * Each call takes one part off both sets. With two parts being removed, the first call leaves
     * one, and the second empties the set and finishes.
     */
    fun onPartRemoved(cache: ConfiguratorCache, removal: RemovePartsFunction, part: BasePart) {
        removingParts.remove(part)
        loadedParts.remove(part)
        val id = removal.loadContext.originalConfig.instanceId()
        val configuration = cache.transitions.targetState.catalogAccess.getConfiguration(id, true)
        configuration?.removeDisplayedPart(part)
        // A part anchored at the scene root takes its whole configuration out of the project.
        if (configuration != null && part.relationship().location().firstTargetAsAnchor().targetFor3D() == BasePart.Anchor.ROOT) {
            AppController.instance().projectState?.project?.removeConfiguration(configuration)
        }
        if (removingParts.isEmpty()) finish(cache, false)
    }

    /**
     * Load failures are always reported as displayed and never as cascading.
     */
    fun handleLoadError(cache: ConfiguratorCache, error: Exception, targetId: Long, parts: List<BasePart>, item: PartChooserItem?) =
        handleError(cache, error, targetId, parts, item, false, true, false)

    /** A product without 3D data: nothing goes to the scene, and the user is told. */
    fun handleNoData(cache: ConfiguratorCache, targetId: Long, parts: List<BasePart>, item: PartChooserItem?) =
        handleError(cache, IllegalStateException("No 3D data for configuration $targetId"), targetId, parts, item, false, true, false)

    /**
     * A load or ([removing]) a removal of [parts] failed: the error is reported, shown when
     * [displayed] unless the removal [cascading] from another expects it, and the step ends.
     */
    fun handleError(
        cache: ConfiguratorCache, error: Exception, targetId: Long, parts: List<BasePart>, item: PartChooserItem?,
        removing: Boolean, displayed: Boolean, cascading: Boolean
    ) {
        // DISPLAYED only when the error is shown and not cascading; every other combination is
        // reported SILENT.
        val severity = if (displayed && !cascading) ErrorEvent.Severity.DISPLAYED else ErrorEvent.Severity.SILENT
        AppController.implementation().report(ErrorEvent.Report(severity, error))
        // Drops the failed parts from the set of that step, so the next count starts without them.
        if (removing) removingParts.removeAll(parts.toSet()) else loadedParts.removeAll(parts.toSet())
        // A failed load still ends as LOADED with the dialog hidden; a failed removal leaves the
        // loader as it was.
        finish(cache, !removing)
    }

    private fun finish(cache: ConfiguratorCache, loading: Boolean) {
        // state is reset before the listener runs.
        state = State.IDLE
        if (loading) {
            cache.loader.loadState = LoadState.LOADED
            dialogs.hideLoadingDialog()
        }
        // Posted even when already on the main thread, so the listener runs after the current
        // work. The listener called is whichever one is set at that time.
        AndroidSchedulers.mainThread().scheduleDirect { listener?.invoke() }
    }
}
