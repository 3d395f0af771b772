/*
 * Sorts the error of a background task. A deliberate cancellation, or a coroutine
 * CancellationException, is silenced, and any other error is handled. The same throwable comes
 * back in both cases.
 */
package app.base.shared.model.logic.tasks

import kotlinx.coroutines.CancellationException

/**
 * Decides what becomes of an error of a background task: a cancellation is silenced, the rest is
 * handled.
 */
object ErrorPolicy {

    enum class Action {
        SILENCE,
        HANDLE,
    }

    /**
     * @param cancelled whether the task was cancelled on purpose
     * @param retries the retries left, or -1 when the task is not retried
     * @return the action, and the error to handle
     */
    @JvmStatic
    fun resolve(e: Throwable, cancelled: Boolean, retries: Int): Pair<Action, Throwable> =
        if (cancelled || e is CancellationException) Action.SILENCE to e else Action.HANDLE to e
}
