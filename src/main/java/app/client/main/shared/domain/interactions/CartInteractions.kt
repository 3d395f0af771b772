/*
 * Runs the sender's cart actions. perform clears the cart store for REMOVE and then calls onDone
 * on the same thread; dismiss has nothing to close.
 */
package app.client.main.shared.domain.interactions

import app.cart.CartStore
import d.a.a.a.a.d.sender.SenderControllerImpl

/** What the sender does to the cart: empty it (REMOVE) once the quote is mailed. */
class CartInteractions {
    fun perform(action: SenderControllerImpl.CartAction, onDone: () -> Unit) {
        when (action) {
            SenderControllerImpl.CartAction.REMOVE -> CartStore.clear()
        }
        onDone()
    }

    /** Nothing of it stays on screen. */
    fun dismiss() {}
}
