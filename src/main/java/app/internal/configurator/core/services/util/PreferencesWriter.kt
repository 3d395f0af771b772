/*
 * Called as a function, PreferencesWriter(data) only calls data.reset.
 */
package app.internal.configurator.core.services.util

import core.datalayer.local.PreferencesData

/**
 * Starts a session with the preferences read afresh: drops those the data layer keeps in memory.
 */
object PreferencesWriter {
    @JvmStatic
    operator fun invoke(data: PreferencesData) = data.reset()
}
