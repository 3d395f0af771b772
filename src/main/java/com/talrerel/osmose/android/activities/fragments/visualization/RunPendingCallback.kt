package com.talrerel.osmose.android.activities.fragments.visualization

import app.shared.modules.client.ui.visualization.callbacks.VisualizationCallbacks

// Runs and clears the center view's pending callback; without one, the fallback decides.
object RunPendingCallback : Function2<VisualizationCallbacks, () -> Boolean, Boolean> {
    override fun invoke(
        callbacks: VisualizationCallbacks,
        fallback: () -> Boolean
    ) = callbacks.centerview.run {
        // Clears the callback only after it has run, so a callback that throws stays pending.
        this.pendingCallback?.run {
            this()
            pendingCallback = null
            true
        } ?: false
    }.takeIf { it } ?: fallback()
}
