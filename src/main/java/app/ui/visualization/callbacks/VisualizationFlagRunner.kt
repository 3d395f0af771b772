/*
 * When invoked, the flag's fragment runs a ScreenshotDisplayer built from that same flag with its
 * view content.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class VisualizationFlagRunner(private val state: VisualizationMainFragment.ToolboxFlag) :
    () -> Unit {
    override fun invoke() {
        state.fragment.runWithViewContent(ScreenshotDisplayer(state))
    }
}
