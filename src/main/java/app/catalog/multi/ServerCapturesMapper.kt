package app.catalog.multi

import core.datalayer.DataCache
import com.talrerel.osmose.core.datalayer.cached.ServerCaptureData
import q1.b.a.e.n

object ServerCapturesMapper : n<Any, Any> {
    /**
     * Treats the input as category IDs and returns their server captures.
     */
    override fun apply(content: Any): Any {
        val categories = content as List<Int>
        // Fails with a cast error if the cache holds another type for that kind.
        val repository =
            DataCache.instance!!.get(
                DataCache.Kind.SERVER_CAPTURES
            ) as ServerCaptureData
        return repository.findCaptures(categories)
    }
}
