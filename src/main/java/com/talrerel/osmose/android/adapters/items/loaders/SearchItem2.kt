/*
 * Describes one chooser page as a serializable and parcelable value. Only index and type are
 * written; the entry is transient and so is not saved.
 */
package com.talrerel.osmose.android.adapters.items.loaders

import android.os.Parcel
import app.runtime.navigation.Navigator
import app.screenshot.ChooserConfiguration.ChooserCategory
import app.screenshot.ChooserConfiguration.ChooserCategoryEntry
import com.talrerel.osmose.android.interfaces.controllers.ChooserController

/**
 * A page of a part chooser's tab: the tab's first page ([entry] null: all its categories), a
 * category opened at [index], or the search results. A page saved with its fragment keeps its index
 * and type (its category is loaded again).
 */
class SearchItem2(
    val index: Long,
    @Transient val entry: ChooserCategoryEntry?,
    val type: Type = if (entry == null) Type.ROOT else Type.CATEGORY
) : Navigator.Item, java.io.Serializable {

    /**
     * Without an explicit type, a null entry gives ROOT and a non-null one gives CATEGORY;
     * SEARCH_RESULTS must be passed in.
     */
    enum class Type {
        ROOT, CATEGORY, SEARCH_RESULTS;

        fun displaysSearchResults() = this == SEARCH_RESULTS
    }

    /** Where the page's list was scrolled when it was left. */
    var scrollPosition: Int? = null

    /** The category that the page shows, among the loaded ones; null for all of them. */
    fun category(data: ChooserController.ChooserData): ChooserCategory? = entry?.category?.takeIf { it in data.categories }

    /** The key of the page's category (its option's id); null for all of them. */
    fun categoryKey(): Long? = entry?.category?.option?.id

    override fun describeContents() = 0

    /**
     * Writes the index, then the type's ordinal; a reader must read them in that order, and
     * reordering Type changes what saved ordinals mean.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(index)
        dest.writeInt(type.ordinal)
    }
}
