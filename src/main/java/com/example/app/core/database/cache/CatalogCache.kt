/*
 * Keeps the catalogs table and turns its rows into Catalog objects. directSendTarget scans them
 * for the one that reports itself as main.
 */
package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.CatalogsProvider
import com.talrerel.osmose.core.model.objects.server.Catalog
import core.datalayer.DataCache

/** The catalogs table of the local cache, filled from the CATALOGS endpoint. */
class CatalogCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "catalogs",
    "name TEXT",
    "photo_id INTEGER",
    "is_main INTEGER",
    "currency TEXT",
    "company_id INTEGER",
    "symbols_font_id INTEGER",
    "parametric_configuration TEXT",
), CatalogsProvider {
    /**
     * Every row is read fresh on each call, in _id order. If several catalogs are main,
     * directSendTarget returns the one with the lowest _id.
     */
    override fun catalogs(): List<Catalog> = rows().map(::Catalog)

    /** The catalog that the web cart's direct send goes to: the main one. */
    fun directSendTarget(): Catalog? = catalogs().firstOrNull { it.isMain() }
}
