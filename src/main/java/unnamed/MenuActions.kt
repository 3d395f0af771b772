/*
 * Each constant is a stateless click listener bound to one 3D mode, and several constants share a
 * mode, so their clicks act alike. A click sets that mode on the configurator session for the
 * current project, then asks the configurator view, if there is one, to reload.
 */
package unnamed

import android.view.View
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.presentation.registry.Presenters

/** The project menu's editor buttons: each switches the configurator to its editor's 3D mode, whose bars then show. */
enum class MenuActions(private val mode: Mode3d) : View.OnClickListener {
    VERTICALITY(Mode3d.VERTICALITY),
    DRAW_MASK(Mode3d.MASK_EDITOR),
    DRAW_MASK_CAPTURE(Mode3d.MASK_EDITOR),
    DRAW_MASK_SIMPLE(Mode3d.MASK_EDITOR),
    DRAW_LINES(Mode3d.LINE_EDITOR),
    DRAW_LINES_CAPTURE(Mode3d.LINE_EDITOR),
    ERASE(Mode3d.ERASER),
    ERASE_CAPTURE(Mode3d.ERASER),
    CHANGE_PICTURE(Mode3d.WHITEPAGE_CAMERA);

    override fun onClick(v: View) {
        val session = Presenters.configurator().session()
        session.setMode(Presenters.configurator().data().projectState.project, mode)
        Presenters.configurator().view?.reloadView()
    }
}
