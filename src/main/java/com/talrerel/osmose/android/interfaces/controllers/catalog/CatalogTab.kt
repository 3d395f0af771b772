/*
 * Reordering these entries changes both the slide direction between tabs and which tab is picked
 * first.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

/**
 * The tabs of the 3D screen's catalog panel. The tabs are kept and slid in this order (by
 * ordinal), which is also the order in which a first tab is picked.
 */
enum class CatalogTab {
    COLLECTION,
    CATALOG,
    BOOKMARKS
}
