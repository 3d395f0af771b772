/*
 * Callback for a configuration's check state turning on or off in a list.
 */
package app.project.event.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told when a configuration of a list is checked or unchecked. */
interface ConfigurationCheckedListener {
    fun onConfigurationChecked(configuration: Configuration, checked: Boolean)
}
