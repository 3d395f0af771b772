/*
 * Groups a catalog's product search fields into those always shown and optional advanced ones.
 * When no advanced list is passed, the empty default makes hasAdvancedSearch false.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures

/** The search fields of a catalog: those always shown and those of the advanced search. */
class FurnitureFields(private val simple: List<FurnitureField>, private val advanced: List<FurnitureField> = emptyList()) {
    fun simpleFields() = simple

    fun advancedFields() = advanced

    fun hasAdvancedSearch() = advanced.isNotEmpty()
}
