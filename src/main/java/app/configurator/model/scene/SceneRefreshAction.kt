/*
 * When run, it only calls SceneBridge.requestRender; it queues nothing itself.
 */
package app.configurator.model.scene

import engine.scene.SceneBridge

/** Asks the scene to draw again once the work queued before it is done. */
class SceneRefreshAction(private val sceneQueue: SceneQueue) : Runnable {
    override fun run() = SceneBridge.requestRender()
}
