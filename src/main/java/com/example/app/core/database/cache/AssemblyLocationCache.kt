package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.AssemblyLocationsProvider
import core.datalayer.DataCache

/** The assembly_locations table of the local cache, filled from the ASSEMBLY_LOCATIONS endpoint. */
class AssemblyLocationCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "assembly_locations",
), AssemblyLocationsProvider
