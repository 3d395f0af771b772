/*
 * Forwards every click to the fragment's showConfigurator; the clicked view is not inspected, so
 * one instance can serve several views.
 */
package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Ends the step help on any click.
 */
class VisualizationClickListener(private val fragment: VisualizationMainFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.showConfigurator()
    }
}
