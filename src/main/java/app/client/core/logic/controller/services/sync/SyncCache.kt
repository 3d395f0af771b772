/*
 * Holds one sync client for the life of the cache and tells whether project sync is on. The
 * setting is read from shared preferences on every call, and an unset value counts as off.
 */
package app.client.core.logic.controller.services.sync

import app.base.common.storage.prefs.PreferenceStore

/**
 * The sync of the user's projects with the backend's project store, on when the
 * PROJECT_SYNC_ENABLED preference is set.
 */
class SyncCache {
    private val client = SyncClient()

    fun isEnabled(): Boolean = PreferenceStore.preferences.getBoolean("PROJECT_SYNC_ENABLED", false)

    fun client(): SyncClient = client
}
