/*
 * Maps each sender event to the analytics user action of the same name.
 */
package app.client.main.shared.domain.services

import app.analytics2.EventSink

/** The events that the sender reports: the user actions of the same names. */
object Tracking {
    /**
     * A new event must name the user action it reports.
     */
    enum class Event(val action: EventSink.UserAction) {
        SEND_CART(EventSink.UserAction.SEND_CART),
        SEND_CART_TO_WEBVIEW(EventSink.UserAction.SEND_CART_TO_WEBVIEW),
    }
}
