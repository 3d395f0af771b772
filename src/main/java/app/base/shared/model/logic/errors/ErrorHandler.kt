/*
 * Receives each report of a background task; the implementer decides whether to call handle.
 */
package app.base.shared.model.logic.errors

/** Handles the errors of a piece of background work. */
interface ErrorHandler {
    fun onError(error: ErrorEvent.Report)
}
