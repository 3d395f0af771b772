/*
 * Callback that DatasheetController makes on its photo screens after each successful load.
 */
package com.talrerel.osmose.android.interfaces.controllers.configuration

/** A screen that shows the photos of the configuration a [ConfigurationController] holds. */
interface CatalogFragmentHost {
    fun refreshPhotos()
}
