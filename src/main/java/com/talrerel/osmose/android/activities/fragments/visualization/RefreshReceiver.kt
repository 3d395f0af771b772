/*
 * Delegates straight to the callbacks' refreshButtons and does no work of its own.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

internal object RefreshReceiver : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.refreshButtons()
    }
}
