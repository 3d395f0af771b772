/*
 * Gathers the views of the control buttons placed in the left, bottom and right button layouts, in
 * that order, and returns them as an untyped list. Each ControlButton key is looked up in the
 * controls menu. Its child views are added unless the menu finds no layout for it or places it on
 * the top layout.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import app.visualization.menu.ControlsMenu

class ButtonListProvider(private val screen: VisualizationHost) : () -> List<*> {

    override fun invoke(): List<*> {
        val controlsMenu = screen.controlsMenu
        val buttonContainer = screen.buttonContainers
        val role = mutableListOf<Any?>()
        val layouts = arrayListOf<ControlsMenu.ControlButton>()

        // Collect buttons from the left, bottom and right layouts
        buttonContainer.getLayout(TalrerelButtonLayout.Side.LEFT).groups.keys.filterIsInstanceTo(layouts)
        buttonContainer.getLayout(TalrerelButtonLayout.Side.BOTTOM).groups.keys.filterIsInstanceTo(layouts)
        buttonContainer.getLayout(TalrerelButtonLayout.Side.RIGHT).groups.keys.filterIsInstanceTo(layouts)

        // Keys with no entry in controlsMenu.buttonGroups are skipped by the null-safe let, and a
        // null layout from findLayoutFor drops the group too.
        for (layoutSpecs in layouts) {
            // Find the menu entry
            controlsMenu.buttonGroups[layoutSpecs]?.let {
                // Get button layout
                val layout = controlsMenu.findLayoutFor(buttonContainer, it.key)
                // Skip entries placed at the top
                if (layout != null && layout != buttonContainer.getLayout(TalrerelButtonLayout.Side.TOP)) {
                    // Children are appended in the order getChildren returns them, after all
                    // children of earlier keys.
                    it.getChildren(true).forEach { button ->
                        role.add(button.view)
                    }
                }
            }
        }

        // Now return buttons
        return role
    }
}
