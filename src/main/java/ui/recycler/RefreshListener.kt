/*
 * A callback taking any number of targets, including none.
 */
package ui.recycler

import app.analytics2.RefreshTarget

/** Told when a list has new items, with what to refresh. */
interface RefreshListener {
    fun onRefresh(vararg refreshables: RefreshTarget)
}
