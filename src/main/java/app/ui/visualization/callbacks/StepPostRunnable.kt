/*
 * Posts to the view's handler a task showing the stored step's help through the owner's fragment.
 */
package app.ui.visualization.callbacks

import app.project.ui.StepByStep

class StepPostRunnable(
    private val owner: ShowHelpStep,
    private val view: VisualizationHost,
    private val step: StepByStep.Step
) : Runnable {

    override fun run() {
        view.handler.post { owner.fragment.showStepHelp(step) }
    }
}
