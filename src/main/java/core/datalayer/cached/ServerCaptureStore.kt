/*
 * Gives the server captures of some categories as a Flowable that reads the cache on subscription.
 */
package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.cache.ServerCaptureCache
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import core.datalayer.DataCache
import core.datalayer.DataLayer
import io.reactivex.rxjava3.core.Flowable

/** The server captures of the local cache. */
class ServerCaptureStore(owner: DataCache) : DataLayer(owner) {

    /** The captures linked to the categories [categoryIds]. */
    fun capturesOf(categoryIds: List<Long>): Flowable<ServerCapture> = Flowable.defer {
        // Deferred so that each subscription reads the cache afresh. The cast requires a
        // ServerCaptureCache.
        Flowable.fromIterable((CacheHolder.instance!!.cacheManager.serverCaptures() as ServerCaptureCache).ofCategories(categoryIds))
    }
}
