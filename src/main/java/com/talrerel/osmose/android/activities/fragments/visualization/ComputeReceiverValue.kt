/*
 * Returns the callbacks' isReady flag; the ready supplier passed in is never invoked.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

internal object ComputeReceiverValue : (VisualizationCallbacks, () -> Boolean) -> Boolean {

    override fun invoke(callbacks: VisualizationCallbacks, ready: () -> Boolean): Boolean {
        return callbacks.isReady
    }
}
