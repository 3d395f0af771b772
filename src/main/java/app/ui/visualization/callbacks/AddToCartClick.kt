/*
 * A shared click handler: the view's context must itself be an AppController, and that
 * controller's cart recap controller gets addToCart.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.catalog.tabs.ChooserHolder
import app.client.lib.android.interfaces.base.AppController
import com.talrerel.osmose.android.interfaces.controllers.Controller

/** The recap's "add to cart": the cart recap's selected configurations go into the cart. */
object AddToCartClick : (View) -> Unit {
    override fun invoke(view: View) {
        ((view.context as AppController).getController(Controller.ControllerKey.RECAP_CART) as ChooserHolder).addToCart()
    }
}
