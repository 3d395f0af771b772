/*
 * Callbacks from the catalog panel's tabs about search text changes, tabs offered or withdrawn,
 * and tab transitions.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

/** Hears of the catalog panel's tabs and search query (`TabsController`). */
interface CatalogListener {
    fun onSearchChanged(query: String?, requestFocus: Boolean)

    /** [previousTab] is offered again (a tab added), [currentTab] no more (a tab removed). */
    fun onTabSelected(previousTab: CatalogTab?, currentTab: CatalogTab? = null)

    /** The current tab changed, its slide animations set. */
    fun onTransitionChanged()
}
