/*
 * Mutable state of a catalog tab bar, reached through CatalogController.catalogView(). Each tab
 * keeps the item it starts at.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * The tab bar a catalog shows under, with the title of its current item: the catalog panel's tabs,
 * the item each starts at, the current one and its slide animations (enter, exit).
 */
interface TabHost {
    var title: String?
    var catalogTabItem: CatalogItem?
    var bookmarksTabItem: CatalogItem?
    var collectionTabItem: CatalogItem?
    var currentTab: CatalogTab?
    var transitionAnimations: Pair<Int, Int>
    fun setSearchQuery(query: String?)
}
