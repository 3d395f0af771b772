/*
 * Carries a running task's progress: each change as a Progress, then a finish signal.
 */
package com.talrerel.osmose.core.engine.progress

import com.talrerel.osmose.core.engine.tasks.progress.Progress

/** Told of a running task's progress (the choosers' loading). */
interface ProgressListener {
    fun onProgressChanged(newProgress: Progress)

    fun onProgressFinished()
}
