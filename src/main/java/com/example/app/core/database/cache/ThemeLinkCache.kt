package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ThemeLinksProvider
import core.datalayer.DataCache

/** The theme_links table of the local cache, filled from the THEME_LINKS endpoint. */
class ThemeLinkCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "theme_links",
    "furniture_id INTEGER",
    "theme_id INTEGER",
), ThemeLinksProvider
