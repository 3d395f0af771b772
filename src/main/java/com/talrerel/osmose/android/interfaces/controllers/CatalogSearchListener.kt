/*
 * Contract through which the catalog's search form is opened, cleared and told whether a search is
 * running.
 */
package com.talrerel.osmose.android.interfaces.controllers

/** A screen with the catalog's search form. */
interface CatalogSearchListener {
    fun onSearchStateChanged(isSearching: Boolean)

    fun openSearch()

    fun clearSearch()
}
