/*
 * Lets the cart controller drive a cart screen: it tells the screen when the cart is loading or
 * updated, and asks it for its sender controller.
 */
package com.talrerel.osmose.android.interfaces.activities.cart

import app.client.main.android.contracts.controllers.SenderController

/** A screen that shows the cart. */
interface CartView {
    fun senderController(): SenderController?

    /** The cart's lines changed: show the controller's entries and totals. */
    fun onCartUpdated()

    fun onCartLoading()
}
