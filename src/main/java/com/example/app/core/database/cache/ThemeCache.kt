package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ThemesProvider
import core.datalayer.DataCache

/** The themes table of the local cache, filled from the THEMES endpoint. */
class ThemeCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "themes",
), ThemesProvider
