/*
 * Clears the shared toolbox flag, so a later AnimatedFlagInvoker run skips its speed change.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ResetFlagAction(private val companion: VisualizationMainFragment.ToolboxFlag) : () -> Unit {
    override fun invoke() {
        companion.enabled = false
    }
}
