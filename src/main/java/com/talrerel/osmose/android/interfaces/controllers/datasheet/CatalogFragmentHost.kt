/*
 * Callbacks from DatasheetController: onDataLoaded after each successful load, and closeAlbum on
 * requestAlbumClose.
 */
package com.talrerel.osmose.android.interfaces.controllers.datasheet

/** The datasheet screen as its controller calls it back: the loaded data, the album. */
interface CatalogFragmentHost {
    fun onDataLoaded()
    fun openAlbum(initialPosition: Int)
    fun closeAlbum()
    fun collapseAlbumIfOpen(): Boolean
}
