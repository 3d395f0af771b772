/*
 * Stand-in for the Branch deep-link SDK (io.branch.sdk.android), whose service can't be had here.
 * Only the members the app calls, under the names it calls them. A session hands on the link
 * that the launching Intent carries: its query parameters plus "~referring_link".
 */
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Branch private constructor(
    /** The application context. */
    val e: Context
) {
    /** Tracking switch: [TrackingController.a] true means tracking is disabled. */
    val u = TrackingController()

    /** Session state. */
    var l = SESSION_STATE.UNINITIALISED

    /** Requests not yet run. */
    val g = RequestQueue()

    private var latestParams = JSONObject()
    private val handler = Handler(Looper.getMainLooper())

    enum class SESSION_STATE { INITIALISED, INITIALISING, UNINITIALISED }

    class TrackingController {
        @JvmField
        var a = false
    }

    class RequestQueue {
        internal val pending = ArrayList<OpenRequest>()

        /** Clears the queue. */
        fun a() = pending.clear()
    }

    /** Told the link data of the session when it is open. */
    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject)
    }

    /** The request that opens a session for [data]. */
    inner class OpenRequest(val callback: BranchReferralInitListener?, val data: Uri?) {
        fun run() {
            val params = JSONObject()
            if (data != null && !u.a) {
                if (data.isHierarchical) data.queryParameterNames.forEach { params.put(it, data.getQueryParameter(it)) }
                params.put("~referring_link", data.toString())
            }
            latestParams = params
            l = SESSION_STATE.INITIALISED
            callback?.onInitFinished(params)
        }
    }

    /** Builds the request that opens a session. */
    fun g(callback: BranchReferralInitListener?, data: Uri? = null) = OpenRequest(callback, data)

    /** Runs [request]; with the session already open and no [force], the callback gets its data again. */
    fun r(request: OpenRequest, force: Boolean) {
        if (!force && l == SESSION_STATE.INITIALISED) {
            handler.post { request.callback?.onInitFinished(latestParams) }
            return
        }
        l = SESSION_STATE.INITIALISING
        g.pending.add(request)
        handler.post { if (g.pending.remove(request)) request.run() }
    }

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var data: Uri? = null
        private var callback: BranchReferralInitListener? = null

        fun withData(uri: Uri?) = apply { data = uri }

        fun withCallback(listener: BranchReferralInitListener) = apply { callback = listener }

        fun init() {
            val branch = getAutoInstance(activity)
            branch.r(branch.g(callback, data), data != null)
        }
    }

    companion object {
        private var instance: Branch? = null

        @JvmStatic
        fun getAutoInstance(context: Context): Branch =
            instance ?: Branch(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): Branch = instance!!

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder(activity)
    }
}
