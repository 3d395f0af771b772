/*
 * Contract of a part chooser's view, through which its controller refreshes it and sets its search
 * title.
 */
package com.talrerel.osmose.android.interfaces.controllers

/** The view of a part chooser's controller: its search title and its refresh. */
interface ChooserViewListener {
    fun refresh()

    fun setSearchTitle(title: String)
}
