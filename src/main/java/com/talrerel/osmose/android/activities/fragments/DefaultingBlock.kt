/*
 * Wraps a handler that may decline the work so a fallback runs in its place; the block's Boolean
 * decides which.
 */
package com.talrerel.osmose.android.activities.fragments

/**
 * Runs [block] on the view content; when it does not handle the work (returns false), [default]
 * runs instead, so the work is done either way.
 */
class DefaultingBlock<V>(private val block: V.() -> Boolean, private val default: () -> Unit) : (V, () -> Unit) -> Unit {
    override fun invoke(content: V, defaultValue: () -> Unit) {
        if (!content.block()) default()
    }
}
