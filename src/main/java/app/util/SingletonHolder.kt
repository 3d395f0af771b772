/*
 * Lazy double-checked creation: the volatile read skips the lock once the instance is set, and
 * later arguments are not used.
 */
package app.util

/**
 * Holds the single instance of a class, made by [creator] from an argument on first request.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    var instance: T? = null
        private set

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
