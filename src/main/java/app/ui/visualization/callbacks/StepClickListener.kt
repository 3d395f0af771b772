package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import app.project.ui.StepByStep

/**
 * Goes on to the step after the one given at construction.
 */
class StepClickListener(private val fragment: VisualizationMainFragment, private val step: StepByStep.Step) : View.OnClickListener {

    override fun onClick(it: View?) {
        fragment.runWithViewContent(ShowHelpStep(fragment, step))
    }
}
