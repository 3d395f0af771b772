package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.server.Furniture

/** A field of the product search and the product text it matches. */
class FurnitureField(val predefined: SearchField?, val productSheetField: SheetField, val searchType: FieldSearchType) {

    /** The name a field shows under, in full or short. */
    class SheetField(private val name: String, private val shortName: String) {
        fun searchName(short: Boolean): String = if (short) shortName else name
    }

    /** The texts of [furniture] that this field searches. */
    fun textsOf(furniture: Furniture): List<String?> = when (predefined) {
        SearchField.NAME -> listOf(furniture.name())
        SearchField.REFERENCE -> listOf(furniture.reference())
        else -> listOf(furniture.name(), furniture.reference(), furniture.family(), furniture.shortDescription())
    }
}
