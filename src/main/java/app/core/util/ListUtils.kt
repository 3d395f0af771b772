/*
 * Through JvmStatic, it gives Java callers a one-item read-only list.
 */
package app.core.util

object ListUtils {
    /** A list of [item] alone. */
    @JvmStatic
    fun <T> singleton(item: T): List<T> = listOf(item)
}
