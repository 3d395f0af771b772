/*
 * Caches the project sort order read from preferences and builds the comparator the project list
 * sorts by. The first projectSorting() call reads the stored ordinal, and later calls return the
 * cached value until invalidateProjectSorting clears it. A preference change therefore needs that
 * call before it shows.
 */
package com.talrerel.osmose.core.model.objects.runtime

import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.commons.android.prefs.SortingDefaults
import com.talrerel.osmose.core.model.enums.project.ProjectSorting

/** The order of the project list, as the PROJECT_SORTING preference keeps it (by ordinal). */
object ItemSorting {
    private var projectSorting: ProjectSorting? = null

    /**
     * An ordinal outside 0..5, such as a stored 9, falls back to SortingDefaults.DEFAULT_SORTING,
     * and that fallback is cached as well.
     */
    fun projectSorting(): ProjectSorting = projectSorting
        ?: ProjectSorting.values().getOrElse(
            PreferenceStore.preferences.getInt("PROJECT_SORTING", SortingDefaults.DEFAULT_SORTING.ordinal)
        ) { SortingDefaults.DEFAULT_SORTING }.also { projectSorting = it }

    /** Makes the next read take the preference again. */
    fun invalidateProjectSorting() {
        projectSorting = null
    }

    /**
     * Both date orders compare lastUpdateDate. The name orders ignore case, so "sofa" and "Sofa"
     * tie and keep their places in a stable sort.
     */
    fun projectComparator(): Comparator<Project> = when (projectSorting()) {
        ProjectSorting.CREATION_DATE -> compareBy { it.lastUpdateDate }
        ProjectSorting.CREATION_DATE_INVERSED -> compareByDescending { it.lastUpdateDate }
        ProjectSorting.NAME -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name() }
        ProjectSorting.NAME_INVERSED -> compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.name() }
        ProjectSorting.LIST_PRICE -> compareBy { it.totalPrice() }
        ProjectSorting.LIST_PRICE_INVERSED -> compareByDescending { it.totalPrice() }
    }
}
