package app.configurator.model

import app.analytics2.AppController
import app.client.core.logic.controller.services.catalog.CatalogAccess
import app.configurator.model.loading.ConfiguratorController
import app.configurator.model.loading.DialogManager
import app.configurator.model.scene.SceneQueue
import app.screenshot.CacheAInterface
import app.transitions.Transitions

/** The state that the configurator's loading and dialogs share during a session. */
class ConfiguratorCache(override val appController: AppController) : CacheAInterface {
    val loader = Loader()
    val modalState = ModalState()
    val sceneQueue = SceneQueue()
    val transitions = Transitions(TargetState(AppController.catalogAccess))

    class Loader {
        @Volatile
        var loadState = ConfiguratorController.LoadState.NOT_LOADED
    }

    /** A dialog that waits to open; while one does, others neither open nor close. */
    class ModalState {
        var pending: DialogManager.DialogType? = null
    }

    class TargetState(val catalogAccess: CatalogAccess)
}
