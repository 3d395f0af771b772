/*
 * Stand-in for Google Play core tasks (com.google.android.play:core), not served here: a task
 * that is complete with its result, and the executors its listeners run on.
 */
package com.google.android.play.core.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** An asynchronous result, here one already complete with [result]. */
class Task<T>(private val result: T) {
    /** [listener] gets the result on [executor]. */
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> {
        executor.execute { listener.onSuccess(result) }
        return this
    }
}

fun interface OnSuccessListener<in T> {
    fun onSuccess(result: T)
}

object TaskExecutors {
    /** The main thread. */
    @JvmField
    val MAIN_THREAD: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
