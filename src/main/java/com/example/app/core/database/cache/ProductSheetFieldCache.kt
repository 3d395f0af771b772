package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.ProductSheetFieldsProvider
import core.datalayer.DataCache

/** The product_sheet_fields table of the local cache, filled from the PRODUCT_SHEET_FIELDS endpoint. */
class ProductSheetFieldCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "product_sheet_fields",
), ProductSheetFieldsProvider
