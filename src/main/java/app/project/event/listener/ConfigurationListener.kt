/*
 * Callback for choosing a configuration in a list, with its position.
 */
package app.project.event.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told which configuration of a list was chosen, and at which position. */
interface ConfigurationListener {
    fun onConfigurationSelected(configuration: Configuration, position: Int)
}
