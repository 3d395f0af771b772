/*
 * Posts API calls to the backend as JSON, with one sender object per endpoint, and holds one fixed
 * settings value that names the backend mode. forEndpoint makes a new sender on each call. The
 * sender builds the request body from the call's parameters and posts it through the data
 * manager's current service on the IO scheduler.
 */
package app.client.core.logic.controller.api

import app.base.shared.android.data.AndroidDataManager
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The calls that the app sends to the backend, apart from the download: one sender per endpoint,
 * and the settings of the backend in use.
 */
object CatalogController {

    /** The backend in use. */
    class Settings(val apiMode: ApiMode)

    /** Sends calls to one endpoint. */
    class EndpointSender(private val endpoint: APIEndpoint) {
        /** Posts [call]'s parameters as JSON; waits for the answer when [blocking]. */
        fun send(call: ApiCall, blocking: Boolean) {
            // The call's parameter map becomes one JSON object, so its keys become the JSON field
            // names.
            val body = JSONObject(call.parameters).toString().toRequestBody("application/json".toMediaType())
            // The path is "api/" followed by the endpoint's enum name in lower case, so a constant
            // FOO_BAR would post to api/foo_bar.
            val request = AndroidDataManager.currentService()
                .objectPost("api/" + endpoint.name.lowercase(), null, body)
                .subscribeOn(Schedulers.io())
            // When blocking, this waits on the calling thread until the post ends; otherwise it
            // returns at once and the outcome is not passed back to the caller.
            if (blocking) request.blockingSubscribe() else request.subscribe({}, {})
        }
    }

    private val settings = Settings(ApiMode.TALREREL)

    @JvmStatic
    fun forEndpoint(endpoint: APIEndpoint): EndpointSender = EndpointSender(endpoint)

    @JvmStatic
    fun currentSettings(): Settings = settings
}
