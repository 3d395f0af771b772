/*
 * Launches coroutines in the given scope and tracks each job until it completes, so callers can
 * cancel a chosen subset.
 */
package app.base.shared.model.logic.tasks

import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches coroutines in [scope] and keeps their jobs, so that they can be cancelled.
 */
class CoroutineTaskManager(val scope: CoroutineScope) {
    /**
     * Synchronized, because the completion handlers remove jobs from whatever thread finishes
     * them.
     */
    private val jobs = Collections.synchronizedList(ArrayList<Job>())

    fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(block = block).also { job ->
            jobs += job
            job.invokeOnCompletion { jobs -= job }
        }

    /** Cancels the running jobs that [predicate] picks. */
    fun cancelJobs(predicate: (Job) -> Boolean) {
        // Filters a copy, so jobs that complete and remove themselves meanwhile don't disturb the
        // loop.
        jobs.toList().filter(predicate).forEach { it.cancel() }
    }
}
