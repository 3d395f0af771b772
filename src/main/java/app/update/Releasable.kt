/*
 * Ties a helper to an activity: check for updates, then release.
 */
package app.update

import app.base.BaseActivity

/**
 * A helper that works for an activity from [checkForUpdates] until [release].
 */
interface Releasable {
    fun checkForUpdates(activity: BaseActivity)
    fun release()
}
