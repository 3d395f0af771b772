package app.analytics

import android.content.Context
import app.analytics2.EventSink.EventData
import app.analytics.AnalyticsManager.CollectionListener as TrackingListener
import app.util.SingletonHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import common.analytics.AbstractAnalytics
import app.base.common.storage.prefs.PreferenceStore
import io.branch.referral.Branch as d_2
import io.branch.referral.PrefHelper as d0

/**
 * Single instance through SingletonHolder. The companion functions dereference instance with !!,
 * so they throw if called before it is created.
 */
class AnalyticsManager private constructor (context : Context): AbstractAnalytics() {
    private val tracker =FirebaseTracker(context)
    private val listener = null as TrackingListener?

    enum class Screen(val analyticsKey : String){
        CART("cart") ,
        CATALOG("catalog") ,
        CONFIGURATOR("configurator"),
        FAVORITE("favorite"),
        HOME ("home") ,
        PROJECTS("projects") ,
        QRCODE("qrcode") ,
        SETTINGS("settings") ,
        SPLASHSCREEN("splashscreen") ,
    }

    override fun track(name : String , value : String) {
        tracker.track(name, value)
    }

    override fun send(eventData : EventData) {
        tracker.send(eventData)
    }

    interface CollectionListener {
        fun setCollectionEnabled(appContext : Context, enabled : Boolean)
    }

    override fun onUserIdChanged(userId : String?) {
        tracker.onUserIdChanged(userId)
        // Crashlytics is given a non-null id, so a cleared user id becomes an empty string.
        FirebaseCrashlytics.getInstance().setUserId( userId ?: "" )
    }

    companion object : SingletonHolder<AnalyticsManager , Context>( ::AnalyticsManager ) {
        fun selectShortcut(shortcut : HomePageShortcut) {
            instance!!.tracker.selectShortcut(shortcut)
        }

        /** Reports that the user opened [screen]. */
        fun reportScreen(screen : Screen) {
            instance!!.tracker.reportScreen(screen.analyticsKey)
        }

        fun applyTrackingState(appContext : Context) {
            val analyticsState = PreferenceStore.getBoolean(appContext , "ANALYTICS_STATE" )
            // Tracking is on only when both the build resource flag and the stored preference are
            // true. A false resource disables it whatever the stored choice.
            val enabled = appContext.resources.getBoolean( R.bool.is_analytics_enabled ) && analyticsState

            // The SDK flag has the opposite sense: true means tracking is disabled.
            val override = !enabled
            // Apply the tracking state to the link SDK; disabling clears its stored session and referral data
            val sdk = d_2.getInstance()
            val trackingState = sdk.u
            val sdkContext = sdk.e
            // Work runs only when the state actually changes, so repeated calls do not clear
            // stored data again.
            if (trackingState.a != override) {
                trackingState.a = override
                if (override) {
                    d_2.getInstance().g.a()
                    val prefs = d0.o(sdkContext)
                    prefs.G("bnc_session_id", "bnc_no_value")
                    prefs.G("bnc_link_click_id", "bnc_no_value")
                    prefs.G("bnc_link_click_identifier", "bnc_no_value")
                    prefs.G("bnc_app_link", "bnc_no_value")
                    prefs.G("bnc_install_referrer", "bnc_no_value")
                    prefs.G("bnc_google_play_install_referrer_extras", "bnc_no_value")
                    prefs.G("bnc_google_search_install_identifier", "bnc_no_value")
                    prefs.G("bnc_external_intent_uri", "bnc_no_value")
                    prefs.G("bnc_external_intent_extra", "bnc_no_value")
                    prefs.G("bnc_session_params", "bnc_no_value")
                    prefs.F("bnc_branch_strong_match_time", 0L)
                } else {
                    val current = d_2.getInstance()
                    if (current != null) {
                        current.r(current.g(null), true)
                    }
                }
                // The new state is persisted only after the in-memory flag and the cleanup above.
                d0.o(sdkContext).A("bnc_tracking_state", override)
            }

            // Firebase and the listener get the combined flag on every call, even when the SDK
            // state did not change.
            val tracker0 = instance!!.tracker
            tracker0.setCollectionEnabled(appContext, enabled)
            instance!!.listener?.setCollectionEnabled(appContext ,enabled  )
        }
    }
}
