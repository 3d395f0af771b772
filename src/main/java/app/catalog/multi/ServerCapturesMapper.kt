/*
 * Maps a list of category ids, given as untyped RxJava input, to their server captures. It looks
 * up the captures in the DataCache's server-capture layer, which must be a ServerCaptureStore.
 */
package app.catalog.multi

import core.datalayer.DataCache
import core.datalayer.cached.ServerCaptureStore
import io.reactivex.rxjava3.functions.Function as n

object ServerCapturesMapper : n<Any, Any> {
    override fun apply(content: Any): Any {
        val categories = content as List<Long>
        val repository =
            DataCache.instance.getData(
                DataCache.DataLayerType.SERVER_CAPTURES
            ) as ServerCaptureStore
        return repository.capturesOf(categories)
    }
}
