/*
 * Holds the configurator session's shared state in one object: the loader state, the pending
 * dialog, the scene queue and transitions, the screens, the panel, the shade flags and the
 * configuration lookup. Components read and change these fields directly. The inner Configurations
 * and Store reach the project through appController. dialogs is lateinit and must be assigned
 * before any use.
 */
package app.configurator.model

import app.analytics2.AppController
import app.client.core.logic.controller.services.catalog.CatalogAccess
import app.configurator.model.loading.ConfiguratorController
import app.configurator.model.loading.DialogManager
import app.configurator.model.scene.SceneQueue
import app.screenshot.CacheAInterface
import app.screenshot.ConfigureCaptureHolder
import app.screenshot.ScreenshotTextCallback
import app.screenshot.panel.PanelState
import app.screenshot.panel.PanelTarget
import app.screenshot.ui.scripts.ScriptCallback
import app.transitions.Transitions
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.presentation.views.ConfiguratorView
import engine.scene.SceneBridge

/** The state that the configurator's loading and dialogs share during a session. */
class ConfiguratorCache(override val appController: AppController) : CacheAInterface {
    val loader = Loader()
    val modalState = ModalState()
    val sceneQueue = SceneQueue()
    /**
     * The catalog access is taken from AppController when this cache is built, and the transitions
     * keep it.
     */
    val transitions = Transitions(TargetState(AppController.catalogAccess))

    class Loader {
        // Volatile, so a write made on one thread is seen by readers on others.
        @Volatile
        var loadState = ConfiguratorController.LoadState.NOT_LOADED
    }

    /** A dialog that waits to open; while one does, others neither open nor close. */
    class ModalState {
        /**
         * Null when no dialog is waiting.
         */
        var pending: DialogManager.DialogType? = null
    }

    class TargetState(val catalogAccess: CatalogAccess)

    /** The screens (2D views) of the configurator, which take part in its screenshots. */
    val views2D = Views2D()
    val scripts = ScriptCallback()
    val panel = Panel()
    val texts = Texts()
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var dialogs: DialogManager
    var captureHolder: ConfigureCaptureHolder? = null

    class Views2D {
        /**
         * A plain list, so a screen added twice is kept twice.
         */
        val configurators = mutableListOf<Configurator2D>()
    }

    /** A screen of the configurator: it gets ready for a screenshot and hears that one was taken. */
    interface Configurator2D {
        fun prepareScreenshot(isProjectScreenshot: Boolean)
        fun onScreenshotCaptured()
    }

    /** The configuration panel: hidden while any key hides it. */
    class Panel {
        /**
         * Being a set, a key hides the panel once however often it is added. isVisible changes
         * only in refreshVisibility.
         */
        val hidingKeys: MutableSet<String> = LinkedHashSet()
        var isVisible = true
            private set

        /**
         * Call after changing hidingKeys. Adding "menu" and refreshing makes the panel hidden;
         * removing it and refreshing again makes it visible.
         */
        fun refreshVisibility() {
            isVisible = hidingKeys.isEmpty()
        }

        /** The point of information that the panel shows, from a tap in the scene. */
        var pointOfInformation: PointOfInformation? = null

        /** The configurator's screen, while one shows; the panel's actions go to it. */
        var view: () -> ConfiguratorView? = { null }

        fun sendAction(action: (ConfiguratorView) -> Unit) {
            // With no screen showing, the action is dropped.
            view()?.let(action)
        }

        /** What the panel shows, since a tapped configuration point put it in CONFIGURATION mode. */
        var mode = PanelState.Mode.NONE
        var currentTarget: PanelTarget? = null
            private set

        fun showTarget(target: PanelTarget, animated: Boolean) {
            // Showing a target also switches the mode to CONFIGURATION; currentTarget is set only
            // here.
            currentTarget = target
            mode = PanelState.Mode.CONFIGURATION
        }
    }

    /** The part chooser's switches: a shade applied everywhere, and the shade's opacity. */
    val configurationFlags = ConfigurationFlags()

    class ConfigurationFlags {
        var applyEverywhere = false
            private set
        var opacity = false
            private set

        fun applyFlag(enabled: Boolean, animated: Boolean) {
            // Only the flag is stored.
            applyEverywhere = enabled
        }

        /** The opacity reaches the scene, which draws the shades see-through while it is on. */
        fun toggle(enabled: Boolean, animated: Boolean) {
            opacity = enabled
            // The scene is changed together with the flag. opacity has a private setter, so the
            // two always match.
            SceneBridge.shadeOpacity = enabled
        }
    }

    /** The configurations of the open project, found in [Store] by instance id. */
    val configurations = Configurations()

    /**
     * An inner class, so its store reads this cache's appController.
     */
    inner class Configurations {
        val store = Store()

        /** The shade category chosen in the shade category chooser, which the shades' pages narrow to. */
        var shadeCategory: ShadeCategory? = null

        // Returns the category set above, or null until one is chosen.
        fun selectedShadeCategory() = shadeCategory
    }

    inner class Store {
        /**
         * Searches the current project on each call. The result is null with no project state, no
         * project, or no configuration of that instance id.
         */
        fun find(id: Long): Configuration? = appController.projectState?.project?.allConfigurations()?.firstOrNull { it.instanceId() == id }
    }

    /** The configurator's texts, by key: the model's text of that name. */
    class Texts {
        /**
         * The key must equal a Strings constant's name exactly; otherwise the callback gets null.
         */
        fun request(key: String, callback: ScreenshotTextCallback) =
            callback.onText(Strings.values().firstOrNull { it.name == key }?.let { Model.instance().text(it) })
    }
}
