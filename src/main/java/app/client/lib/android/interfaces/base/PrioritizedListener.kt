/*
 * Declares a screen part that the host asks about events in priority order, along with flags that
 * describe how the part is shown. Being Comparable lets the host sort its listeners. Every event
 * handler returns false by default, so a listener handles only the events it overrides. A listener
 * is dismissible unless it overrides isDismissible.
 */
package app.client.lib.android.interfaces.base

import app.analytics2.RefreshTarget

/**
 * A screen part that the host activity tells of back, home-key, help and refresh events, the
 * highest priority first. A listener that returns true has handled the event.
 */
interface PrioritizedListener : Comparable<PrioritizedListener> {
    fun isInDrawer(): Boolean
    fun isFullscreen(): Boolean
    fun isNavigable(): Boolean
    fun isBlocking(): Boolean
    fun getListenerPriority(): Int
    fun setListenerPriority(listenerPriority: Int)
    fun refresh(vararg refreshables: RefreshTarget)
    fun handlesKey(key: Any): Boolean

    fun onBackPressed(): Boolean = false
    fun handleBackPressed(): Boolean = false
    fun onNavigateUp(): Boolean = false
    fun onHomeKey(key: Any): Boolean = false
    fun onHelpRequested(key: Any): Boolean = false
    fun requiresActivityIntervention(): Boolean = false
    fun isDismissible(): Boolean = true
}
