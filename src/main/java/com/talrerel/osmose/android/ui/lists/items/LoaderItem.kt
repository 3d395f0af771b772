/*
 * Single query that a navigation history item answers.
 */
package com.talrerel.osmose.android.ui.lists.items

/** An item of a navigation history, which may stand for the list of catalogs. */
interface LoaderItem {
    fun showsCatalogs(): Boolean
}
