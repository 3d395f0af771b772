/*
 * Any button number other than 0 means see all. The controller is read from the updater's fragment
 * at each tap, and a null controller means the tap is ignored.
 */
package app.catalog.multi

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController

/** A bottom button of the catalog: search (0) or see all (1). */
internal class ButtonClickListener(private val button: Int, private val updater: CatalogToolbarUpdater) : View.OnClickListener {
    override fun onClick(v: View) {
        updater.fragment.controller?.onBottomButton(if (button == 0) CatalogController.ButtonType.SEARCH else CatalogController.ButtonType.SEE_ALL)
    }
}
