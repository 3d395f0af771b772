package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Company
import core.datalayer.DataCache

/** The companies table of the local cache, filled from the COMPANIES endpoint. */
class CompanyCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "companies",
    "display_catalog_background INTEGER",
    "catalog_background_id INTEGER",
) {
    /** The company that publishes [catalog]. */
    fun getCompany(catalog: Catalog): Company? =
        catalog.companyId()?.let { rows("_id = ?", it).firstOrNull() }?.let(::Company)
}
