/*
 * Receives a form's results together with the key of the sending process that asked for them.
 */
package app.client.main.android.contracts.callbacks

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** Told what the user typed in a form, for the process of [processManagerKey]. */
interface FormCallback {
    fun onFormResult(processManagerKey: Any, results: SenderFormResult)
}
