/*
 * Tracks one sending's position in its sender version's list of steps, what earlier steps
 * produced, and the callbacks to run at the end. start resets all of this and returns the first
 * step. nextStep moves forward by one and stops at the last step. The key strings are built from
 * the instance key's text and name these values in saved state.
 */
package app.client.main.android.managers.process

import app.client.main.android.contracts.controllers.instance.InstanceKey
import app.client.main.shared.domain.generation.settings.SenderVersion
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Runs one sending through the steps of its sender version, and keeps what the steps learn (form,
 * store e-mail, connector result) and whether the app waits for the mail app to return.
 */
class ProcessManager(instanceKey: InstanceKey) {
    /** The order matters: the sender runs the steps by ordinal. */
    enum class Step { CONNECTOR, CONNECTOR_RESULT, DONE, PASSWORD, PRINT, FORM, MAIL, WEB_FORM, WEBVIEW_CART, SPI_CONNECTOR, SPI_RESULT }

    /**
     * Wraps a plain function so the success and failure actions can be kept in fields.
     */
    class Callback(private val action: () -> Unit) {
        fun call() = action()
    }

    var formResult: SenderFormResult? = null
    var storeEmail: String? = null
    var connectorResultUrl: String? = null
    /**
     * An index into steps, from 0 to steps.size - 1.
     */
    var stepIndex = 0
    var waitingForReturn = false
    var successCallback: Callback? = null
    var errorCallback: Callback? = null
    /**
     * Before start is called, the only step is DONE.
     */
    private var steps = listOf(Step.DONE)

    /**
     * For example, an instance key named X gives "X-storeEmail".
     */
    val storeEmailKey = "$instanceKey-storeEmail"
    val formResultKey = "$instanceKey-formResult"
    val connectorResultKey = "$instanceKey-connectorResult"
    val stepIndexKey = "$instanceKey-stepIndex"
    val waitingKey = "$instanceKey-waiting"

    /** Starts a new sending of [version] from its first step, forgetting the last one. */
    fun start(version: SenderVersion, onFailed: () -> Unit, onSucceeded: () -> Unit): Step {
        // The version needs at least one step, because steps[0] is read below.
        steps = version.steps
        stepIndex = 0
        formResult = null
        storeEmail = null
        connectorResultUrl = null
        errorCallback = Callback(onFailed)
        successCallback = Callback(onSucceeded)
        return steps[0]
    }

    /** The step after the current one; the last step stays the last. */
    fun nextStep(): Step {
        // For example, with three steps, index 2 stays 2, so calling again returns the last step
        // again.
        stepIndex = minOf(stepIndex + 1, steps.size - 1)
        return steps[stepIndex]
    }
}
