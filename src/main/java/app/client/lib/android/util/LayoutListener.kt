/*
 * A Runnable meant to run after layout; it skips its block if the holder's content was unloaded in
 * the meantime.
 */
package app.client.lib.android.util

import app.ui.showcase.ContentHolder

/**
 * Runs [block] once a view is laid out, if the screen content of [holder] is still loaded then.
 */
class LayoutListener(private val holder: ContentHolder<*>, private val block: () -> Unit) : Runnable {
    override fun run() {
        if (holder.loaded) block()
    }
}
