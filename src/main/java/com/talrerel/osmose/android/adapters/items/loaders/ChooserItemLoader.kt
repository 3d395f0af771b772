/*
 * Navigates a chooser tab's pages, starting with a root SearchItem2 that has index 0 and no entry.
 * Every selection and every shown page is reported to the ChooserController. Returning from a page
 * shows the current one again, as a backward transition that replaces. The subclasses only name
 * the kind of chooser they serve.
 */
package com.talrerel.osmose.android.adapters.items.loaders

import android.content.Context
import app.catalog.tabs.PartChooserController
import app.runtime.navigation.Navigator
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.util.NavigationTransition

/**
 * The navigation through the pages of a part chooser's tab, from its first page: the controller
 * hears of each change (its actions and its search follow the shown page).
 */
abstract class ChooserItemLoader(
    val context: Context?,
    val controller: PartChooserController,
    val listener: ChooserController,
    params: Any?
) : Navigator<SearchItem2>(arrayListOf(SearchItem2(0, null))) {

    init {
        enabled = true
    }

    override fun select(item: SearchItem2) = listener.updateActionStates(item)

    override fun show(item: SearchItem2, transition: NavigationTransition, replace: Boolean) {
        listener.updateActionStates(item)
        // The hierarchy is copied, so later navigation does not change the list the listener
        // received.
        listener.onNavigationChanged(ArrayList(hierarchy))
    }

    /**
     * Relies on a current page remaining after the left one; the !! throws otherwise.
     */
    override fun onReturned(left: SearchItem2) = show(current()!!, NavigationTransition.BACKWARD, true)
}

/** The accessories' pages. */
class AccessoryLoader(context: Context?, controller: PartChooserController, listener: ChooserController, params: Any?) :
    ChooserItemLoader(context, controller, listener, params)

/** The shades' pages. */
class ShadeLoader(context: Context?, controller: PartChooserController, listener: ChooserController, params: Any?) :
    ChooserItemLoader(context, controller, listener, params)

/** The themes' pages. */
class ThemeLoader(context: Context?, controller: PartChooserController, listener: ChooserController, params: Any?) :
    ChooserItemLoader(context, controller, listener, params)

/** The pages of a chooser without a type of its own (structures). */
class SearchLoader(context: Context?, controller: PartChooserController, listener: ChooserController, params: Any?) :
    ChooserItemLoader(context, controller, listener, params)
