/*
 * Adapts a Kotlin lambda to Runnable so a Handler can run it.
 */
package com.talrerel.osmose.android.activities.fragments

/** Runs a [callback] posted to a fragment's handler. */
class BlockRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() = callback()
}
