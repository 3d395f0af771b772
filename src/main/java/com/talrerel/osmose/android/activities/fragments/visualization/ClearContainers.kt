/*
 * Discards the children still held for exit transitions in the left and right containers, and
 * leaves the other containers untouched.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

internal object ClearContainers : (VisualizationCallbacks) -> Unit {

    override fun invoke(callbacks: VisualizationCallbacks) {
        callbacks.leftContainer.clearDisappearingChildren()
        callbacks.rightContainer.clearDisappearingChildren()
    }
}
