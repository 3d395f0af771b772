/*
 * Turns a background error into a report. The Rx and Retrofit wrappers are removed first. An
 * IOException, the type of OkHttp's network failures, is then made silent, and anything else is
 * displayed, HTTP error statuses included.
 */
package app.base.shared.android.errors

import android.content.Context
import app.base.shared.model.logic.errors.ErrorEvent
import app.base.shared.model.logic.exceptions.ExceptionUnwrapper
import java.io.IOException

/**
 * Sorts an error of the background work: a network failure is expected and silent, the rest is
 * shown.
 */
object ErrorMapper {
    @JvmStatic
    fun map(throwable: Throwable, context: Context): ErrorEvent.Report {
        val error = ExceptionUnwrapper.unwrap(throwable)
        return ErrorEvent.Report(if (error is IOException) ErrorEvent.Severity.SILENT else ErrorEvent.Severity.DISPLAYED, error)
    }
}
