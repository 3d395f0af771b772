/*
 * Closes the presenter's menus, then enters the mask editor only when the global loading config's
 * mode is MASK_EDITOR, compared by identity.
 */
package app.ui.visualization.callbacks

import app.analytics2.AppController
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class EditorModeListener(private val presenter: VisualizationPresenter) :
    ControlsMenu.Callback {
    override fun execute() {
        presenter.closeMenus()
        if (AppController.instance().loadingConfig().mode === Mode3d.MASK_EDITOR) {
            presenter.enterMaskEditor()
        }
    }
}
