/*
 * Stand-in for Google Play core tasks (com.google.android.play:core), not served here: a task
 * that is complete with its result, and the executors its listeners run on.
 */
package com.google.android.play.core.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** An asynchronous result. */
abstract class Task<T>

/** A task already complete with [result]. */
class m<T>(private val result: T) : Task<T>() {
    /** addOnSuccessListener: [listener], of this task's result type, gets the result on [executor]. */
    @Suppress("UNCHECKED_CAST")
    fun a(executor: Executor, listener: OnSuccessListener<Nothing>): Task<T> {
        executor.execute { (listener as OnSuccessListener<T>).onSuccess(result) }
        return this
    }
}

fun interface OnSuccessListener<in T> {
    fun onSuccess(result: T)
}

object TaskExecutors {
    /** The main thread. */
    @JvmField
    val a: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
