/*
 * Callbacks for a category grid: one when a category is chosen, one when it is bound to a cell.
 */
package com.talrerel.osmose.android.interfaces.listeners

import com.talrerel.osmose.core.model.objects.server.Category

/** Hears of the categories of a grid: chosen by the user, or bound to a cell. */
interface CategoryObserver {
    fun onCategorySelected(category: Category, position: Int)

    /**
     * Does nothing by default, so implementers override it only when they act on binding.
     */
    fun onCategoryBound(category: Category, position: Int) {}
}
