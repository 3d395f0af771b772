/*
 * Sends the fragment's cart on tap; with no sender or no cart controller the tap does nothing.
 */
package com.talrerel.osmose.android.activities.fragments

import android.view.View

/** The cart's send button: the cart's products go to the sender. */
class CartSendClickListener(private val fragment: CartFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val sender = fragment.senderController() ?: return
        fragment.cartController?.sendCart(sender)
    }
}
