/*
 * Declares the download's own errors, and ExceptionUnwrapper, which ErrorMapper uses to reach the
 * error inside Rx and Retrofit wrappers. An HttpException becomes an HttpStatusException, so code
 * after the unwrapper checks one type for HTTP failures.
 */
package app.base.shared.model.logic.exceptions

import retrofit2.HttpException
import io.reactivex.rxjava3.exceptions.CompositeException
import io.reactivex.rxjava3.exceptions.UndeliverableException

/** A downloaded file is not what the backend announced. */
class CorruptedFileException(message: String) : Exception(message) {
    companion object {
        /**
         * A plain type check, so a wrapped error must be unwrapped first.
         */
        @JvmStatic
        fun isCorruption(e: Throwable): Boolean = e is CorruptedFileException
    }
}

/** The backend refused the request for good. */
class FatalApiException(message: String) : Exception(message)

/** The backend answered with the HTTP status [statusCode]. */
class HttpStatusException(val statusCode: Int, message: String) : Exception(message)

/** The backend sent data that the app can't read. */
class InvalidDataException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The device lacks room for the files to download. */
class NotEnoughSpaceException(message: String) : Exception(message)

/** The download failed and is retried; [timedOut] when the automatic retries gave up. */
class RetryException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    var remainingRetries: Int = 0
    var timedOut: Boolean = false
}

/** Gets the error that matters out of the wrappers of RxJava and Retrofit. */
object ExceptionUnwrapper {
    @JvmStatic
    fun unwrap(throwable: Throwable): Throwable = when (throwable) {
        is CompositeException -> unwrap(throwable.exceptions.first())
        is UndeliverableException -> unwrap(throwable.cause ?: throwable)
        is HttpException -> HttpStatusException(throwable.code(), throwable.message())
        else -> throwable
    }
}
