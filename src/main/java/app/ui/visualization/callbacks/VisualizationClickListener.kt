package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Opens the configurator from the visualization on any click.
 */
class VisualizationClickListener(private val fragment: VisualizationMainFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.showConfigurator()
    }
}
