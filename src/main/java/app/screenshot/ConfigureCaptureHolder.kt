/*
 * Wraps the configurator presenter for screenshot work. Owner exposes the current target,
 * readiness, selection and project name, each through a getter that is read anew on every access,
 * so callers see the state at the moment of the read rather than at construction.
 */
package app.screenshot

import app.analytics2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.presenters.configurator.ConfiguratorPresenter

/** What the screenshot's deferred operations act on: the configurator that shows the screen. */
class ConfigureCaptureHolder(val controller: ConfiguratorPresenter) {
    /** What the screen shows, as a picture's settings take it ([ConfigureCaptureSettingsRunnable]). */
    val owner = Owner()

    inner class Owner {
        /** The toolbox's target. */
        val target get() = controller.toolbox().target()

        /** The session holds its project. */
        val isReady get() = controller.session.isStarted

        /** The project's one selected configuration, if one is. */
        val selection get() = AppController.instance().projectState?.selectedConfiguration()?.let(::Selection)

        /** The open project's name. */
        val name get() = controller.session.database.name()
    }

    /** A selected [configuration]: its name ([info]) and its product's reference as label ([details]). */
    class Selection(private val configuration: Configuration) {
        /**
         * Info is a function and details a property, but both build a new wrapper from the
         * configuration on each call.
         */
        fun info() = Info(configuration.name())
        val details get() = Details(configuration.reference())

        class Info(val name: String)
        class Details(val label: String)
    }
}
