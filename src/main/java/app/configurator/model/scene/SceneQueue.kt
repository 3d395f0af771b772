/*
 * Forwards each action to SceneBridge.post and keeps no state of its own.
 */
package app.configurator.model.scene

import engine.scene.SceneBridge

/** Hands work to the scene, which runs it in order on its own thread. */
class SceneQueue {
    fun schedule(action: Runnable) = SceneBridge.post(action)
}
