/*
 * Moves the step-by-step help forward one step by looking up the step after helpStep; a null
 * helpStep means the first step and also starts the tutorial. When no link exists, the
 * configurator screen is reported and shown. Otherwise ResolveForNextHelpStep runs, either
 * directly or after the target button's menu has been opened.
 */
package app.ui.visualization.callbacks

import app.analytics.AnalyticsManager
import app.analytics2.AppController as AppCore
import app.project.ui.LinkHandlerFactory
import app.project.ui.StepByStep
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Shows the help step following [helpStep], or the first one when it is null.
 * When no step is left, the configurator is shown.
 */
class ShowHelpStep internal constructor(
    val fragment: VisualizationMainFragment,
    val helpStep: StepByStep.Step? = null
) : (VisualizationView) -> Unit {

    override fun invoke(p1: VisualizationView) {
        // A null step maps to -1, so the lookup asks for index 0; a step with index 2 asks for 3.
        val current = helpStep?.index ?: -1
        // The help starts at its first step: the tutorial runs.
        if (helpStep == null) AppCore.instance().configuratorPresenter().toolbox().onStepHelpStarted()

        val link = LinkHandlerFactory.get(p1.context, current + 1, ButtonsGetter(p1))
        when {
            link == null -> {
                AnalyticsManager.reportScreen(AnalyticsManager.Screen.CONFIGURATOR)
                AppCore.instance().configuratorPresenter().show()
            }
            // the first target type points at a menu button
            link.help.type.ordinal == 0 -> {
                val runnable = ResolveForNextHelpStep(this, p1, link)
                val controlsMenu = p1.controlsMenu
                val buttonContainer = p1.buttonContainers

                // True when the guide can stay visible: the button's group is a menu that is
                // opened here, with the runnable running once the menu shows, or a menu that is
                // already open. A missing button runs the runnable and gives false, and a null
                // button key throws.
                val guideViewVisible: Boolean =
                    controlsMenu
                        .buttons[link.help.button!!]
                        ?.let { button ->
                            val entry = controlsMenu.buttonGroups[button.associatedGroup()]
                            if (entry != null && entry.isMenu && !entry.isOpen) {
                                controlsMenu.showMenuForButton(buttonContainer, entry.key, true) { runnable.run() }
                                true
                            } else {
                                runnable.run()
                                entry != null && entry.isMenu && entry.isOpen
                            }
                        }
                        ?: false.also { runnable.run() }

                if (!guideViewVisible) p1.dismissHelp()
            }
            else -> {
                p1.dismissHelp()
                ResolveForNextHelpStep(this, p1, link).run()
            }
        }
    }
}
