/*
 * Routes the app's analytics calls to one Firebase-backed tracker owned by a process-wide
 * singleton, and keeps tracking on or off in step across Firebase and the Branch link SDK.
 * Instance methods forward straight to the tracker. The companion's helpers reach it through the
 * singleton's instance with !!, so that instance must exist before they are called or they throw.
 */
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
import io.branch.referral.Branch

class AnalyticsManager private constructor (context : Context): AbstractAnalytics() {
    private val tracker =FirebaseTracker(context)
    private val listener = null as TrackingListener?

    enum class Screen(val analyticsKey : String){
        // Each analyticsKey is the screen_name value that reportScreen logs.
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

    /**
     * Crashlytics needs a non-null id, so null is replaced by an empty string there while Firebase
     * still receives null.
     */
    override fun onUserIdChanged(userId : String?) {
        tracker.onUserIdChanged(userId)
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

        /**
         * Collection is on only when both the build resource flag and the stored ANALYTICS_STATE
         * preference are true; for example, flag true and preference false give enabled false, so
         * Branch tracking is disabled and Firebase collection is turned off.
         */
        fun applyTrackingState(appContext : Context) {
            val analyticsState = PreferenceStore.getBoolean(appContext , "ANALYTICS_STATE" )
            val enabled = appContext.resources.getBoolean( R.bool.is_analytics_enabled ) && analyticsState

            val override = !enabled
            // Apply the tracking state to the link SDK; disabling clears its stored session and referral data
            val sdk = Branch.getInstance()
            // Branch is only told when its current state differs, so repeated calls with the same
            // settings leave it untouched.
            if (sdk.isTrackingDisabled != override) {
                sdk.disableTracking(override)
            }

            val tracker0 = instance!!.tracker
            tracker0.setCollectionEnabled(appContext, enabled)
            instance!!.listener?.setCollectionEnabled(appContext ,enabled  )
        }
    }
}
