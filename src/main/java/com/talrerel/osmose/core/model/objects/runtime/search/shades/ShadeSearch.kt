/*
 * Holds the state of a shade search and tests shades against it. Chosen tag ids are grouped by
 * their filter's position: within a group any id passes, while every non-empty group must pass.
 * The shade's name must also contain the searched text. The section and category inherited from
 * Search are set together.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.shades

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.server.Shade

/**
 * The search among the shades of the part chooser: its filters ([items]), the tags chosen in each (by the
 * filter's position) and the searched text.
 */
class ShadeSearch(private val items: List<SearchItem> = emptyList()) : Search<Shade>(), java.io.Serializable {
    /**
     * For example, {0: {3, 4}} passes a shade of category 3 or 4 and rejects one of category 5 or
     * with no category. A position whose ids were all removed keeps an empty set, which matches
     * any shade.
     */
    val tags = LinkedHashMap<Int, MutableSet<Long>>()
    var searchString: String? = null
        private set

    fun items() = items

    fun addTag(position: Int, tagId: Long) {
        // Creates the position's set on first use; adding an id twice keeps one copy.
        tags.getOrPut(position, ::LinkedHashSet) += tagId
    }

    fun removeTag(position: Int, tagId: Long) {
        // Removing from an unknown position, or an id that is absent, changes nothing.
        tags[position]?.remove(tagId)
    }

    /** The choice [tagId] of the multiple choice [parentTagId], at [parentPosition], is [selected] or not. */
    fun setTag(parentPosition: Int, parentTagId: Long, tagId: Long, selected: Boolean) =
        if (selected) addTag(parentPosition, tagId) else removeTag(parentPosition, tagId)

    /**
     * Null and empty both match every name; "oa" matches "Oak" whatever the case.
     */
    fun setSearchString(value: String?) {
        searchString = value
    }

    /** Whether [shade] has a chosen tag of each filter that has some (its category), and the searched text in its name. */
    fun matches(shade: Shade) =
        tags.values.all { it.isEmpty() || shade.categoryId() in it } && shade.name().contains(searchString.orEmpty(), ignoreCase = true)

    fun setSectionAndCategory(sectionKey: Long, categoryKey: Long) {
        sectionId = sectionKey
        categoryId = categoryKey
    }

    /** What a query of the shades looks in: the tab (a dressing theme) [sectionId], or every tab when null. */
    class ShadeSearchOutput(private val sectionId: Long?) {
        /**
         * A null section matches any section; a set one matches only an equal id, and never null.
         */
        fun matchesSection(section: Long?) = sectionId == null || sectionId == section

        companion object {
            @JvmStatic
            fun empty() = ShadeSearchOutput(null)
        }
    }
}
