package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.cache.manager.CacheManager
import com.example.app.core.database.cache.CollectionCache
import com.talrerel.osmose.core.database.CacheHolder

/** A furniture as the user sets it up in the configurator. */
class Configuration(private val furniture: Furniture?) {

    fun hasFurniture(): Boolean = furniture != null

    fun furniture(): Furniture = furniture!!

    fun prices(): ConfigurationPrices = ConfigurationPrices(this)

    /** The collection of its furniture, if it is in one. */
    fun collection(): FCollection? = furniture?.collectionId()?.let {
        (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COLLECTIONS) as CollectionCache)
            .rows("_id = ?", it).firstOrNull()?.let(::FCollection)
    }

    fun hasCollection(): Boolean = collection() != null
}
