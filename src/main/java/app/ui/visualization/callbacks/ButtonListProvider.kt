package app.ui.visualization.callbacks

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import app.visualization.menu.ControlsMenu

/**
 * Gathers the views of the control buttons, in left, bottom, right layout order.
 */
class ButtonListProvider(private val screen: VisualizationHost) : () -> List<*> {

    override fun invoke(): List<*> {
        val controlsMenu = screen.controlsMenu
        val buttonContainer = screen.buttonContainers
        val role = mutableListOf<Any?>()
        val layouts = arrayListOf<ControlsMenu.Button>()

        // Collect buttons from the left, bottom and right layouts
        buttonContainer.layoutAt(TalrerelButtonLayout.Position.LEFT).collectButtons(layouts)
        buttonContainer.layoutAt(TalrerelButtonLayout.Position.BOTTOM).collectButtons(layouts)
        buttonContainer.layoutAt(TalrerelButtonLayout.Position.RIGHT).collectButtons(layouts)

        // Buttons without a menu entry, or whose layout is missing or at the top, are left out.
        for (layoutSpecs in layouts) {
            // Find the menu entry
            controlsMenu.entries[layoutSpecs]?.let {
                // Get button layout
                val layout = controlsMenu.findLayoutFor(buttonContainer, it.placement)
                // Skip entries placed at the top
                if (layout != null && layout.getPosition() != TalrerelButtonLayout.Position.TOP) {
                    // Each entry may add several views, so the result can be longer than the
                    // button list.
                    it.buttons(true).forEach { button ->
                        role.add(button.view)
                    }
                }
            }
        }

        // Now return buttons
        return role
    }
}
