/*
 * Subscribes at construction to the scene's configuration-point clicks and hands each one, on the
 * Android main thread, to a consumer built on this object. Errors go to the error consumer, and
 * dispose stops delivery.
 */
package app.screenshot

import app.analytics2.AppController
import app.configurator.model.ConfiguratorCache
import engine.scene.SceneBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/** Listens, for a configurator session, to the configuration points tapped in the scene: each becomes the configuration panel. */
class ConfigPointSubscription(val controller: ConfiguratorCache) {
    val handler get() = AppController.implementation

    private val disposable = SceneBridge.configPointClicks.observeOn(AndroidSchedulers.mainThread())
        .subscribe(ConfigPointConsumer(this), ErrorDisplayConsumer(this))

    fun dispose() = disposable.dispose()
}
