/*
 * Routes a sending step to its connector. The CONNECTOR step shows a dialog that reports back
 * through onConnectorResult, and SPI_CONNECTOR runs a remote import over two chained network
 * calls. Both paths store a result address on the controller and advance its process for the key.
 * The remote import also advances the process on failure, without storing a result.
 */
package d.a.a.a.a.d.sender

import android.content.Context
import app.base.shared.android.data.AndroidDataManager
import app.client.main.android.managers.process.ProcessManager
import app.client.main.android.ui.common.dialogs.ConnectorDialog
import com.talrerel.osmose.android.api.SpiAuthentication
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.api.SpiService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Opens the partner connectors of a sending: the Ecolix connector's dialog, or the SPI import of
 * the products into the partner tool; each hands the address of its result back to the sender.
 */
class SenderNavigator(private val controller: SenderControllerImpl) {

    fun open(key: SenderControllerImpl.ProcessManagerKey, step: ProcessManager.Step) {
        // With no activity, nothing opens and the process is not advanced.
        val activity = controller.activity ?: return
        when (step) {
            // The dialog gets this navigator so that its answer comes back here. The tag from the
            // controller names the dialog in the fragment manager.
            ProcessManager.Step.CONNECTOR -> ConnectorDialog.newInstance(key, controller.toJson(), activity.getString(R.string.quote_ecolix), activity.getString(R.string.sender_connector_sending)).also { it.navigator = this }
                .show(activity.supportFragmentManager, SenderControllerImpl.DialogTag.CONNECTOR.tag(controller))
            ProcessManager.Step.SPI_CONNECTOR -> importToSpi(activity, key)
            else -> throw IllegalArgumentException("No connector for $step")
        }
    }

    /** The connector answered with [url]: the sender opens it, then finishes the sending. */
    fun onConnectorResult(key: SenderControllerImpl.ProcessManagerKey, url: String) {
        // The url is stored before advancing, so the steps that follow can read it.
        controller.setConnectorResult(key, url)
        controller.advanceProcess(key)
        controller.advanceProcess(key)
    }

    private fun importToSpi(context: Context, key: SenderControllerImpl.ProcessManagerKey) {
        // A new Retrofit client for each import, on the base URL from AndroidDataManager, with
        // Gson bodies and RxJava 3 calls.
        val retrofit = Retrofit.Builder().baseUrl(AndroidDataManager.baseUrl(context))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build()
        // The login body uses the package name for both fields.
        val login = JSONObject().put("guid", context.packageName).put("login", context.packageName).toString()
        // The calls are chained: authenticate, then create the project with the returned token and
        // the controller's JSON, or an empty string when that is null.
        retrofit.create(SpiAuthentication::class.java).authentication(login.toRequestBody("application/json".toMediaType()))
            .flatMap { auth ->
                retrofit.create(SpiService::class.java).createProject(mapOf("token" to auth["token"].toString(), "project" to controller.toJson().orEmpty()))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                controller.setConnectorResult(key, result["url"]?.toString())
                // Runs on the main thread after storing the url, which is null when the answer has
                // none; on error the process advances with no result stored.
                controller.advanceProcess(key)
            }, { controller.advanceProcess(key) })
    }
}
