/*
 * Wraps Firebase Analytics, turning the app's events, user properties, screen views and shortcut
 * selections into logged Firebase events, and switches collection on or off. Collection is
 * disabled when the tracker is built and stays off until setCollectionEnabled(true) is called.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.analytics2.EventSink
import app.analytics2.EventSink.EventData
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

internal class FirebaseTracker(appContext : Context) : AnalyticsManager.CollectionListener , EventSink {
    private val analytics = FirebaseAnalytics.getInstance(appContext).apply { setAnalyticsCollectionEnabled(false) }

    override fun track(name : String , value : String) {
        analytics.setUserProperty(name , value )
    }

    /**
     * String entries are put before numeric ones, so a key present in both maps ends up holding
     * the Long value.
     */
    override fun send(eventData: EventData) {
        val bundle = Bundle()
        eventData.data.forEach { (key : String , value : String) -> bundle.putString(key , value ) }
        eventData.values.forEach { (key : String , value : Long) -> bundle.putLong(key , value.toLong() ) }
        analytics.logEvent( eventData.eventName , bundle )
    }

    fun selectShortcut(shortcut : HomePageShortcut) {
        val bundle = Bundle()
        bundle.putString("item_id", shortcut.title)
        bundle.putString("content_type", "shortcut")
        analytics.logEvent("select_content", bundle)
    }

    /** Logs that the user opened the screen [screenName]. */
    fun reportScreen(screenName : String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        analytics.logEvent("screen_view", bundle)
    }

    /**
     * Reached through applyTrackingState, which replaces the false set at construction.
     */
    override fun setCollectionEnabled(appContext : Context, enabled : Boolean) {
        analytics.setAnalyticsCollectionEnabled(enabled)
    }

    /**
     * The id, null included, is handed to Firebase unchanged.
     */
    override fun onUserIdChanged(userId : String?) {
        analytics.setUserId(userId)
    }
}
