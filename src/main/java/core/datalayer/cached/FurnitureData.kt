package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Furniture
import core.datalayer.DataCache
import core.datalayer.DataLayer
import io.reactivex.rxjava3.core.Flowable

/** The furnitures of the local cache. */
class FurnitureData(owner: DataCache) : DataLayer(owner) {

    /** The furnitures with the ids [ids] that the cache holds. */
    fun byIds(ids: List<Long>): Flowable<Furniture> =
        Flowable.defer { Flowable.fromIterable(CacheHolder.instance!!.cacheManager.furnitures().furnitures(ids)) }

    /** The furniture of the catalog [catalogId] with the reference [reference], if any. */
    fun byReference(catalogId: Long, reference: String): Furniture? =
        CacheHolder.instance!!.cacheManager.furnitures().byReference(catalogId, reference)
}
