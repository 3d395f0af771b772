package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import core.datalayer.DataCache

/** The assembly_location_links table of the local cache, filled from the ASSEMBLY_LOCATION_LINKS endpoint. */
class AssemblyLocationLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_location_links",
    "furniture_id INTEGER",
    "accessory_id INTEGER",
)
