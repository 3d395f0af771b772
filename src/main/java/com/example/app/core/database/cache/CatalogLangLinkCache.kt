package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The catalog_lang_links table of the local cache, filled from the CATALOG_LANG_LINKS endpoint. */
class CatalogLangLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "catalog_lang_links",
)
