/*
 * Contract between cart screens and their controller. Views register and unregister, the
 * controller loads entries and formats the totals, and row events carry the content and a datum.
 * initialize takes the opening mode, and isInitialized reports whether the controller is set up.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.cart.content.CartContent
import app.cart.content.ConfigurationContent
import app.cart.content.ProjectContent
import app.client.main.android.contracts.controllers.SenderController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.activities.cart.CartView

/** The cart of a screen: its rows and totals, what the rows' buttons do, and sending it. */
interface CartController {
    fun isInitialized(): Boolean
    fun initialize(openingMode: BaseFragment.OpeningMode)
    /**
     * Registered views are the ones that receive the CartView calls, so every register is paired
     * with an unregister.
     */
    fun register(view: CartView)
    fun unregister(view: CartView)
    fun reload()
    fun getEntries(): List<CartContent>

    /** The total price and the ecotax, as texts; null when there is none. */
    fun getTotals(): Pair<String?, String?>

    fun onBundleLongClicked(item: ProjectContent, datum: Int)
    fun onBundleClicked(item: ProjectContent, datum: Int)
    fun onProductRemoved(item: ConfigurationContent, datum: Int)
    fun onProductClicked(item: ConfigurationContent, datum: Int)
    fun onProductLongClicked(item: ConfigurationContent, datum: Int)
    fun onProductQuantityChanged(item: ConfigurationContent, datum: Int)

    /** Empties the cart (its menu). */
    fun emptyCart()

    /** Sends the cart's products as a quote through [sender]. */
    fun sendCart(sender: SenderController)
}
