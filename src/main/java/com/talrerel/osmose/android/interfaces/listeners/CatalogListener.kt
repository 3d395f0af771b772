package com.talrerel.osmose.android.interfaces.listeners

import com.talrerel.osmose.core.model.objects.server.Catalog

/** Hears of the catalog the user chose in a list (null for a placeholder, which [datum] names). */
interface CatalogListener {
    fun onCatalogClicked(catalog: Catalog?, datum: Int)
}
