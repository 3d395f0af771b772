/*
 * Contract for a screen that shows the catalog controller's item: it is told when the item changes
 * or updates, and answers back and reload queries.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.utils.Transition

/** A screen that shows the catalog controller's current item. */
interface CatalogItemListener<T> {
    fun onItemChanged(newItem: T, via: Transition)

    fun onCurrentItemUpdated(currentItem: T)

    /** Steps back inside the screen when it can; false when it can't. */
    fun canGoBack(): Boolean

    fun isStateReloaded(): Boolean
}
