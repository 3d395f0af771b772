/*
 * Keeps at most one coroutine job per name. Launching under a name cancels the job already there,
 * and each job removes its own entry when its delay ends. cancel and cancelAll stop jobs that are
 * still waiting. schedule only calls the ScheduledJob's start, so a job object decides what to
 * run.
 */
package app.internal.configurator.core.services.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs named delayed jobs in [scope]; a job scheduled under a name replaces the one under it.
 */
class JobScheduler(private val scope: CoroutineScope) {
    private val jobs = HashMap<String, Job>()

    fun schedule(job: ScheduledJob) = job.start(this)

    /** Runs [block] after [delayMillis] unless the job [name] is cancelled first. */
    fun launch(name: String, delayMillis: Long, block: () -> Unit) {
        cancel(name)
        jobs[name] = scope.launch {
            delay(delayMillis)
            // The entry is removed before block runs, so block can schedule a new job under the
            // same name without cancelling itself.
            jobs.remove(name)
            block()
        }
    }

    fun cancel(name: String) {
        jobs.remove(name)?.cancel()
    }

    fun cancelAll() {
        // A job cancelled during its delay never reaches its own removal, so the map is cleared
        // here.
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }
}

/** A job for a [JobScheduler]. */
fun interface ScheduledJob {
    fun start(scheduler: JobScheduler)
}

/** Cancels every job of the scheduler. */
object CancelAllJobs : ScheduledJob {
    override fun start(scheduler: JobScheduler) = scheduler.cancelAll()
}

/** Runs [launcher] when [TIMEOUT_MILLIS] have passed, unless the job [name] is cancelled first. */
class TimeoutJob(private val scheduler: JobScheduler, private val name: String, private val launcher: Runnable) : ScheduledJob {
    /**
     * It launches on the scheduler it was built with, not on the one passed to start.
     */
    override fun start(scheduler: JobScheduler) = this.scheduler.launch(name, TIMEOUT_MILLIS) { launcher.run() }

    companion object {
        const val TIMEOUT_MILLIS = 5_000L
    }
}
