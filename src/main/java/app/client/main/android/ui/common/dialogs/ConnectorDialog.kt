/*
 * Shows a waiting dialog while it posts the quote and the stored account to the connector on an IO
 * thread, then closes and hands the returned address to the navigator. onStart starts the request
 * at most once per dialog instance, and onDestroy disposes it. If the request fails, the dialog
 * stays open and shows the failure sentence. newInstance packs the title, message, process key and
 * quote into the arguments that onStart reads back.
 */
package app.client.main.android.ui.common.dialogs

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.ui.dialogs.ConfirmationDialog
import app.base.common.storage.prefs.PreferenceStore
import app.client.common.security.credentials.CredentialStore
import com.talrerel.osmose.android.poldem.noeme.R
import d.a.a.a.a.d.sender.SenderControllerImpl
import d.a.a.a.a.d.sender.SenderNavigator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * Sends the quote to the Ecolix connector with the account of the settings, while it shows that
 * it waits; the connector's answer (the address of the quote) goes to the [navigator].
 */
class ConnectorDialog : ConfirmationDialog() {
    /**
     * Set by whoever shows the dialog; if it is null when the answer arrives, the dialog still
     * closes and the address goes nowhere.
     */
    var navigator: SenderNavigator? = null
    /**
     * The request in progress; once it is set, onStart does not post again when the dialog
     * restarts.
     */
    private var request: Disposable? = null

    override fun onStart() {
        super.onStart()
        if (request != null) return
        // The background call uses the application context rather than the fragment's own.
        val context = requireContext().applicationContext
        // The dialog key must be a process manager key; any other type throws here.
        val key = dialogKey as SenderControllerImpl.ProcessManagerKey
        // If the quote argument is missing, an empty string is sent.
        request = Single.fromCallable { send(context, arguments?.getString(QUOTE).orEmpty()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                clearCallbacks()
                // Dismissing with state loss lets the dialog close even after the host has saved
                // its state.
                dismissAllowingStateLoss()
                // The navigator is called on the main thread, after the dialog is dismissed.
                navigator?.onConnectorResult(key, url)
            }, { error ->
                dialog?.let { (it as AlertDialog).setMessage(getString(R.string.sentence_quote_fail)) }
            })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val QUOTE = "quote"

        @JvmStatic
        fun newInstance(key: SenderControllerImpl.ProcessManagerKey, quote: String?, title: String, message: String) =
            ConnectorDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    // The key is stored as a Serializable so it comes back when the fragment is
                    // recreated.
                    putSerializable(DIALOG_KEY, key)
                    putString(QUOTE, quote)
                }
            }

        /** Posts the account and the quote to the connector (the ECOLIX_URL setting); its answer's address. */
        @JvmStatic
        fun send(context: Context, quote: String): String {
            // A stored URL setting takes precedence; without one, the URL comes from the app's
            // string resource.
            val base = PreferenceStore.getString(context, "ECOLIX_URL") ?: context.getString(R.string.ecolix_url)
            // Unset account values are sent as empty strings.
            val body = JSONObject()
                .put("login", CredentialStore.value(context, "ECOLIX_LOGIN"))
                .put("password", CredentialStore.value(context, "ECOLIX_PASSWORD"))
                .put("store_code", CredentialStore.value(context, "ECOLIX_STORE_CODE"))
                .put("quote", quote)
            // Trailing slashes on the base are trimmed, so a base that ends in "/" still gives a
            // single slash before the quotes path.
            val call = Request.Builder().url(base.trimEnd('/') + "/ecolix/quotes")
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            // Runs synchronously on the caller's thread, and use closes the response afterwards.
            OkHttpClient().newCall(call).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Ecolix connector: ${response.code}")
                // The answer must be JSON with a "url" string; otherwise getString throws and the
                // Single fails, just as it does for a response that is not successful.
                return JSONObject(response.body!!.string()).getString("url")
            }
        }
    }
}
