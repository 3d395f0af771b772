package com.talrerel.commons.android.prefs

import com.talrerel.osmose.core.model.enums.project.ProjectSorting

/** The orders that lists take until the user picks another. */
object SortingDefaults {
    val DEFAULT_SORTING = ProjectSorting.CREATION_DATE_INVERSED
}
