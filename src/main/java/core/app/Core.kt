/*
 * Holds the single configurator core and its screen tracker. The Screens flags follow the host
 * activity's bind, start and resume calls. Its variable methods move the project state between the
 * app controller and a saved map across recreation. Readiness and refresh both defer to the
 * configurator presenter.
 */
package core.app

import app.analytics2.AppController
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.state.ProjectState
import core.screen.ScreenVariable
import java.io.Serializable

/** The configurator's core: whether it is ready, and its screens. */
class Core private constructor() {
    /**
     * One Screens object for the life of the core, so its flags persist across calls.
     */
    private val screens = Screens()

    /** Ready once the configurator's session has started. */
    fun isReady(): Boolean = Presenters.configurator().session().isStarted

    fun screens(): Screens = screens

    /** The configurator's screens as their host activity lives: bound, started, and their saved values. */
    class Screens {
        /**
         * Each flag is set and cleared only by its paired lifecycle calls.
         */
        var bound = false
            private set
        var started = false
            private set
        var resumed = false
            private set

        fun bind() {
            bound = true
        }

        fun unbind() {
            bound = false
        }

        fun onStart() {
            started = true
        }

        fun onStop() {
            started = false
        }

        fun onResume() {
            resumed = true
        }

        fun onPause() {
            resumed = false
        }

        /** Puts back the saved values; null when nothing was saved (a fresh start). */
        fun restoreVariables(values: Map<ScreenVariable, Serializable>?) {
            (values?.get(ScreenVariable.PROJECT_STATE) as? ProjectState)?.let { AppController.instance().projectState = it }
        }

        /**
         * Writes the state only when the controller has one; with none, the map keeps any earlier
         * entry under that key.
         */
        fun saveVariables(values: MutableMap<ScreenVariable, Serializable>) {
            AppController.instance().projectState?.let { values[ScreenVariable.PROJECT_STATE] = it }
        }

        /** Shows the configurator's current state again on its views. */
        fun refresh(targets: Any?) {
            // Does nothing while unbound.
            if (bound) Presenters.configurator().refreshViews()
        }
    }

    companion object {
        /**
         * Built once with the class, and get always returns it.
         */
        private val instance = Core()

        @JvmStatic
        fun get(): Core = instance

        /** Groups recap views by project (RecapRefresher). */
        @JvmStatic
        fun projectRecaps() = app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl
    }
}
