/*
 * Runs against the configurator cache once the parts and their scene data are ready, and hands
 * that data to the 3D scene. It goes on only in the two LOADING_PARTS_IN_3D states. There it
 * records WILL_ADD_IN_3D for each part and loads models, then parametrics, through SceneLoader
 * with success and error callbacks. Empty data and a failure in the controller's own loadModels go
 * to the controller's handlers. Any other state is reported as an error. It ends by recording
 * FINISH_CACHE_LOADING for each part in the context's loading set and clearing that set.
 */
package app.configurator.model.loading

import app.configurator.model.ConfiguratorCache
import app.configurator.model.scene.SceneRefreshAction
import app.scene.preload.SceneDataBuffer
import app.transitions.Transitions
import com.talrerel.osmose.core.model.objects.server.BasePart
import common.IntPair
import engine.scene.SceneBridge
import engine.scene.loading.SceneLoader
import unnamed.ModelCallback
import java.io.FileNotFoundException

class ModelLoadedAction(private val context: ModelLoadContext, private val partsAndModels: IntPair<List<BasePart>, SceneDataBuffer>) : (ConfiguratorCache) -> Unit {
  override fun invoke(cache: ConfiguratorCache) {
    with(context.controller) {
      val state = state
      val targetId = context.loadContext.originalConfig.instanceId()
      val parts: List<BasePart> = partsAndModels.first
      val item = context.loadContext.partChooserItem
      val data: SceneDataBuffer = partsAndModels.second
      run loading@{
        when (state) {
          ConfiguratorController.State.LOADING_PARTS_IN_3D_POST_SPLIT, ConfiguratorController.State.LOADING_PARTS_IN_3D -> {
            // The post-split state is folded into the plain loading state before work continues.
            this.state = ConfiguratorController.State.LOADING_PARTS_IN_3D
            cache.sceneQueue.schedule(SceneRefreshAction(cache.sceneQueue))
            // With no scene bridge, nothing is loaded and no error is raised; only the bookkeeping
            // after the run block happens.
            if (SceneBridge.isAvailable()) {
              if (data.hasData()) {
                for (part in parts) {
                  cache.transitions.record(
                      Transitions.Event.WILL_ADD_IN_3D,
                      cache.transitions.targetState
                          .catalogAccess
                          .getConfiguration(targetId, true),
                      part,
                      item
                  )
                }
                // One success callback is shared by the model load and the parametric load.
                val callback = PartLoadCallback(this, cache, targetId, parts, item)
                if (data.hasModels()) {
                  try {
                    loadModels(cache, data.models)
                  } catch (e: Exception) {
                    handleLoadError(cache, e, targetId, parts, item)
                    // Leaves only the run block, so both SceneLoader calls are skipped but the
                    // FINISH_CACHE_LOADING loop still runs.
                    return@loading
                  }
                  // A FileNotFoundException thrown at once by SceneLoader is sent into this same
                  // callback, so synchronous and reported failures take one path.
                  val modelsErrorCallback = ModelCallback(
                      0,
                      targetId,
                      this,
                      cache,
                      parts,
                      item
                  )
                  try {
                    // When parametrics follow, the model load gets no success callback, so the
                    // shared callback fires from the parametric load alone.
                    SceneLoader.loadModels(
                        data.models,
                        false,
                        if (data.hasParametrics()) null else ModelCallbackWrapper(callback),
                        modelsErrorCallback
                    )
                  } catch (e: FileNotFoundException) {
                    modelsErrorCallback.onError(e)
                  }
                }
                if (data.hasParametrics()) {
                  val parametrics = data.parametrics
                  val wrapper = ModelCallbackWrapper(callback)
                  val parametricsErrorCallback = ModelCallback(
                      1,
                      targetId,
                      this,
                      cache,
                      parts,
                      item
                  )
                  try {
                    SceneLoader.loadParametrics(
                        parametrics,
                        wrapper,
                        parametricsErrorCallback
                    )
                  } catch (e: FileNotFoundException) {
                    parametricsErrorCallback.onError(e)
                  }
                }
              } else {
                handleNoData(cache, targetId, parts, item)
              }
            }
          }
          else -> handleLoadError(
              cache, IllegalStateException(
              "ConfiguratorModel.onPartModelLoaded() called when state = $state"
          ), targetId, parts, item
          )
        }
      }
      // Reached after the run block on the success path, the no-data path and the handled-error
      // paths alike.
      for (part in context.loadingParts) {
        cache.transitions.record(Transitions.Event.FINISH_CACHE_LOADING, context.loadContext.originalConfig, part, context.loadContext.partChooserItem)
      }
      context.loadingParts.clear()
    }
  }
}
