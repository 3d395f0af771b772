package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics2.AppController

/**
 * Returns the main session from the app cache.
 */
object GetMainSession : () -> Any {
    override fun invoke() = AppController.getCache().mainSession()
}
