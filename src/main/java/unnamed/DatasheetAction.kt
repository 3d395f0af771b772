/*
 * Runs one datasheet card button per listener, choosing its work by the action code fixed at
 * construction. The clicked view's context is first unwrapped to its Activity, because the
 * bookmark refresh and the URL opener need one.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import app.analytics2.RefreshTarget
import app.base.BaseActivity
import app.cart.CartStore
import app.lib.common.core.database.storage.BookmarkStorage
import app.project.ui.UrlOpener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * A button of the datasheet's details card, by [action]: 0 bookmarks the product or removes its
 * bookmark, 1 shows its [Configuration] in 3D, 2 puts it in the cart, 3 opens its website.
 */
class DatasheetAction(private val action: Int, private val controller: CatalogController, private val target: Any) :
    View.OnClickListener {

    override fun onClick(v: View) {
        var context = v.context
        // A view's context can be a ContextWrapper around the Activity, so the loop peels off
        // wrappers until it reaches an Activity or a context that is not a wrapper.
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        when (action) {
            0 -> {
                BookmarkStorage.toggle((target as Furniture).id())
                (context as BaseActivity).refresh(RefreshTarget.BOOKMARKS)
            }
            1 -> controller.openFurniture((target as Configuration).furniture(), false)
            // Adds the datasheet's current configuration to the cart in a fresh Project, not the
            // target; a null configuration throws at the !!.
            2 -> CartStore.add(Project(), controller.datasheetController().state().configuration!!)
            // A product without a URL opens nothing.
            3 -> (target as Furniture).url()?.let { UrlOpener.open(context as Activity, it) }
        }
    }
}
