/*
 * Hosts the cart page and its menu. Creation adds the cart fragment once, start marks the drawer's
 * cart entry and resume reports the screen. The menu's empty-cart item empties the cart through
 * the controller registered under CART_IN_ACTIVITY.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.analytics.AnalyticsManager
import app.base.BaseActivity
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.activities.fragments.CartFragment
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R

/** The drawer's cart page: [CartFragment] with the cart (CART_IN_ACTIVITY) and its sender (SENDER_IN_ACTIVITY). */
class CartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment manager already holds the tagged fragment, so a new one is added
        // only on the first creation and the restored one keeps its state.
        if (supportFragmentManager.findFragmentByTag(CART_FRAGMENT_TAG) == null) {
            replaceFragment(CartFragment(), CART_FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.CART))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.CART)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cart, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the empty-cart item is handled here, and the controller under CART_IN_ACTIVITY must
        // be a CartController, else the cast throws.
        if (item.itemId != R.id.menu_empty_cart) return super.onOptionsItemSelected(item)
        (getController(Controller.ControllerKey.CART_IN_ACTIVITY) as CartController).emptyCart()
        return true
    }

    companion object {
        private const val CART_FRAGMENT_TAG = "cart_fragment_tag"
    }
}
