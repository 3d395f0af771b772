/*
 * Captures a Bundle at construction; when invoked, it has the controls menu save its state into
 * that bundle.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle

internal class SaveStateAction(private val outState: Bundle) : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.controlsMenu.saveState(outState)
    }
}
