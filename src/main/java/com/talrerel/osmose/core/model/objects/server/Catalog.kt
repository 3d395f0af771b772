package com.talrerel.osmose.core.model.objects.server

/** A catalog of the backend: a tree of categories holding furnitures. */
class Catalog(row: Map<String, Any?>) : ServerObject(row) {

    val name: String get() = string("name").orEmpty()

    fun name(): String = name

    fun photo(): Photo? = photoOf("photo_id")

    /** Whether this catalog is the one that opens first. */
    fun isMain(): Boolean = bool("is_main")

    fun currency(): String? = string("currency")

    /** The currency, or the euro when the catalog names none. */
    fun safeCurrency(): String = currency() ?: "EUR"
}
