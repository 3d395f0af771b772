/*
 * The narrow view of the catalog controller that CatalogItemHandler works through: whether its
 * screen has started, its activity, its state, and the two ways of handing a furniture to the open
 * project.
 */
package app.catalog.tabs

import app.base.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The catalog as [CatalogItemHandler] drives it: its items, and the furniture it hands to the project. */
interface CatalogPresenter {
    val hasStarted: Boolean

    val activity: BaseActivity?

    fun state(): CatalogController.State

    /** Adds [furniture] to the project in the 3D configurator, [select]ed there. */
    fun addFurniture(furniture: Furniture, select: Boolean)

    /** Puts [furniture] in the project in place of the furniture it is chosen for. */
    fun replaceFurniture(furniture: Furniture, select: Boolean)
}
