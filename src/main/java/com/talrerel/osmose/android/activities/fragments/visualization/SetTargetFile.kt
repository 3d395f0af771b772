/*
 * Holds a file, which may be null, and hands it to the callbacks' setTargetFile when invoked. No
 * fragment transaction happens.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.shared.modules.client.ui.visualization.callbacks.VisualizationCallbacks
import java.io.File

class SetTargetFile(
    private val file: File?
) : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        callbacks.setTargetFile(file)
    }
}
