/*
 * Applied to the chooser holder, it records the target as the last one opened and picks the
 * display and modes from the target's kind. It then stores the new setup on the container and
 * rebuilds the tabs mode by mode, having each mode's controller load the target first.
 */
package app.shared.product.android.screens.configurator.chooser.actions

import app.screenshot.ChooserConfiguration
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget

/**
 * Opens a toolbox target in the part chooser: its display (accessories then their shades, shades,
 * or themes), the modes whose tabs it shows, each mode's controller on the target, then the tabs.
 * The same target again does nothing unless [force].
 */
class OpenTargetAction(
    private val container: Chooser_Container,
    private val target: ToolboxTarget,
    private val force: Boolean
) : (Chooser_Container.ChooserViewHolder) -> Unit {
    override fun invoke(holder: Chooser_Container.ChooserViewHolder) {
        val last = container.lastTarget
        // Skips when both the configuration and the kind match the last target; a new kind on the
        // same configuration opens again.
        if (!force && last != null && last.configurationId == target.configurationId && last.kind == target.kind) return
        container.lastTarget = target
        // Exhaustive over the kinds, so a new kind must get a display here before this compiles.
        val display = when (target.kind) {
            ToolboxTarget.Kind.ACCESSORIES -> ChooserConfiguration.Setup.Display.BOTH
            ToolboxTarget.Kind.SHADES -> ChooserConfiguration.Setup.Display.SHADES
            ToolboxTarget.Kind.TARGET_SHADES_IN_APP_CONFIG -> ChooserConfiguration.Setup.Display.TARGET_SHADES
            ToolboxTarget.Kind.THEMES -> ChooserConfiguration.Setup.Display.THEMES
        }
        val chooserTarget = ChooserConfiguration.ChooserTarget(target.configurationId, null)
        container.configuration = ChooserConfiguration.Setup(display, chooserTarget)
        container.availableModes.clear()
        // The loop below follows this order: an accessories target gives an accessories tab and
        // then a shades tab, while shades and in-app target shades give one shades tab.
        container.availableModes.addAll(
            when (display) {
                ChooserConfiguration.Setup.Display.BOTH -> listOf(ChooserConfiguration.Mode.ACCESSORIES, ChooserConfiguration.Mode.SHADES)
                ChooserConfiguration.Setup.Display.THEMES -> listOf(ChooserConfiguration.Mode.THEMES)
                else -> listOf(ChooserConfiguration.Mode.SHADES)
            }
        )
        container.tabs.clear()
        container.updateTabs(null)
        for (mode in container.availableModes) {
            // A mode without a registered controller still gets its tab but loads nothing.
            container.tabControllers[mode]?.loadTarget(chooserTarget)
            container.updateTabs(ChooserConfiguration.ModeConfiguration(mode, container.getString(titleOf(mode))))
        }
    }

    private fun titleOf(mode: ChooserConfiguration.Mode) = when (mode) {
        ChooserConfiguration.Mode.ACCESSORIES -> R.string.chooser_accessories
        ChooserConfiguration.Mode.SHADES -> R.string.shades
        ChooserConfiguration.Mode.THEMES -> R.string.chooser_themes
    }
}
