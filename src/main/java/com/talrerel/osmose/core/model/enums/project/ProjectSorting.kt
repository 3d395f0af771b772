/*
 * Six sort orders. ItemSorting turns the stored ordinal back into one, so reordering the constants
 * changes saved choices.
 */
package com.talrerel.osmose.core.model.enums.project

/** The orders of the project list; the PROJECT_SORTING preference keeps the ordinal. */
enum class ProjectSorting {
    CREATION_DATE,
    CREATION_DATE_INVERSED,
    NAME,
    NAME_INVERSED,
    LIST_PRICE,
    LIST_PRICE_INVERSED
}
