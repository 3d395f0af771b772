/*
 * Gives the part chooser's category pages their list adapter: getChooserAdapter hands back
 * whatever categoriesAdapter holds.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories

import app.ui.partchooser.item.PartChooserAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.interfaces.controllers.Controller

/** A page of the part chooser that lists categories (of a shade tree) in [categoriesAdapter]. */
abstract class ChooserCategories_Base(controllerInstanceKey: Controller.ControllerKey) : Chooser_Base(controllerInstanceKey) {
    /**
     * Stays null until something assigns it, and getChooserAdapter returns null until then too.
     */
    var categoriesAdapter: PartChooserAdapter? = null

    override fun getChooserAdapter() = categoriesAdapter

    companion object {
        /**
         * Reads the current value held by the owner's headerEnabled.
         */
        fun isHeaderEnabled(owner: ChooserCategories_Base) = owner.headerEnabled.value
    }
}
