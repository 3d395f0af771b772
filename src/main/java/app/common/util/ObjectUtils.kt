/*
 * Helpers for hand-written equals and hashCode, plus a shared label separator. hash chains as 31 *
 * seed plus the value's hash, so hash(1, null) is 31.
 */
package app.common.util

/**
 * Null-safe equality and hash chaining for equals/hashCode implementations.
 */
object ObjectUtils {
    /** Separator put between a label and its value; set on each language change. */
    @JvmStatic
    var separator: String = ":"

    /**
     * Uses Kotlin ==, so two nulls count as equal.
     */
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean = a == b

    /** Chains the hash of [value] onto [seed], 0 standing for null. */
    @JvmStatic
    fun hash(seed: Int, value: Any?): Int = 31 * seed + (value?.hashCode() ?: 0)
}
