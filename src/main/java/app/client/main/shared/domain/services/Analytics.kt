/*
 * Forwards each Tracking event to AnalyticsEvents as the user action it maps to.
 */
package app.client.main.shared.domain.services

import app.analytics2.AnalyticsEvents

/** Reports the sender's events as the app's user actions. */
object Analytics {
    @JvmStatic
    fun track(event: Tracking.Event) = AnalyticsEvents.reportAction(event.action)
}
