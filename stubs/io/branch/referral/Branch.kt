/*
 * Stand-in for the Branch deep-link SDK (io.branch.sdk.android), whose service can't be had here.
 * Only the members the app calls. A session hands on the link that the launching Intent carries:
 * its query parameters plus "~referring_link"; with tracking disabled it hands on none.
 */
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Branch private constructor() {
    /** True when the user's data must not be tracked. */
    var isTrackingDisabled = false
        private set

    /** Session state. */
    var initState = SESSION_STATE.UNINITIALISED

    /** Session requests not yet run. */
    private val pendingRequests = ArrayList<OpenRequest>()
    private var latestParams = JSONObject()
    private val handler = Handler(Looper.getMainLooper())

    enum class SESSION_STATE { INITIALISED, INITIALISING, UNINITIALISED }

    /** Told the link data of the session when it is open. */
    fun interface BranchReferralInitListener {
        /**
         * The SDK's listener also takes a BranchError, which is null on success; this stub's
         * listener has no error argument and never reports a failure.
         */
        fun onInitFinished(referringParams: JSONObject)
    }

    /** The request that opens a session for [data]. */
    private inner class OpenRequest(val callback: BranchReferralInitListener?, val data: Uri?) {
        fun run() {
            // The SDK gets these parameters from Branch's servers; this stub builds them only from
            // the launching URI's query, so no server-side link data ever appears.
            val params = JSONObject()
            if (data != null && !isTrackingDisabled) {
                if (data.isHierarchical) data.queryParameterNames.forEach { params.put(it, data.getQueryParameter(it)) }
                params.put("~referring_link", data.toString())
            }
            latestParams = params
            initState = SESSION_STATE.INITIALISED
            callback?.onInitFinished(params)
        }
    }

    /** Drops the session requests not yet run. */
    fun clearPendingRequests() = pendingRequests.clear()

    /**
     * Turns tracking off or on. Off drops the pending requests and the session's link data; on
     * opens a new session.
     */
    fun disableTracking(disable: Boolean) {
        if (isTrackingDisabled == disable) return
        isTrackingDisabled = disable
        if (disable) {
            clearPendingRequests()
            latestParams = JSONObject()
        } else {
            registerAppInit(OpenRequest(null, null), true)
        }
    }

    /** Runs [request]; with the session already open and no [force], the callback gets its data again. */
    private fun registerAppInit(request: OpenRequest, force: Boolean) {
        if (!force && initState == SESSION_STATE.INITIALISED) {
            handler.post { request.callback?.onInitFinished(latestParams) }
            return
        }
        initState = SESSION_STATE.INITIALISING
        pendingRequests.add(request)
        handler.post { if (pendingRequests.remove(request)) request.run() }
    }

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var data: Uri? = null
        private var callback: BranchReferralInitListener? = null

        fun withData(uri: Uri?) = apply { data = uri }

        fun withCallback(listener: BranchReferralInitListener) = apply { callback = listener }

        fun init() {
            val branch = getAutoInstance(activity)
            branch.registerAppInit(branch.OpenRequest(callback, data), data != null)
        }
    }

    companion object {
        private var instance: Branch? = null

        @JvmStatic
        fun getAutoInstance(context: Context): Branch =
            instance ?: Branch().also { instance = it }

        /**
         * Before getAutoInstance has run, this throws, where the SDK's getInstance returns null.
         */
        @JvmStatic
        fun getInstance(): Branch = instance!!

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder(activity)
    }
}
