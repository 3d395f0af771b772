/*
 * Passes the current project's 3D display mode and its settings to applyMode, the same steps as
 * ApplyModelConfiguration.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics2.AppController

internal object ApplyProjectConfiguration : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        val displayMode = AppController.instance().project().mode3d
        callbacks.applyMode(displayMode, AppController.instance().project().settings)
    }
}
