/*
 * Passing null to removeCallbacksAndMessages drops every pending runnable and message queued on
 * the callbacks' handler.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

internal object CancelPendingCallbacks : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.handler.removeCallbacksAndMessages(null);
    }
}
