/*
 * Contract of a controller whose pages come from an item loader, with the generic Data type that
 * its state extends and a factory for chooser data.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.interfaces.controllers.base.ControllerData
import app.runtime.navigation.Navigator
import app.screenshot.ChooserConfiguration.ChooserCategory
import com.talrerel.osmose.android.adapters.items.loaders.SearchItem2
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search

/** A controller whose pages are loaded by an item loader into its data. */
interface DataController {

    /** The data of such a controller: its loader (the navigation through its pages), search and actions. */
    open class Data<I : Navigator.Item, A, S>(search: S?) : ControllerData<I, A, S>(search)

    /**
     * Fixes the type arguments for choosers: SearchItem2 pages, ChooserAction actions and any
     * Search.
     */
    fun createChooserData(): Data<SearchItem2, ChooserController.ChooserAction, Search<*>>

    /** Makes the loader of the controller's pages. */
    fun createItemLoader()
}
