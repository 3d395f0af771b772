package app.catalog.multi

import core.datalayer.DataCache
import q1.b.a.e.n

object FurnitureIdsMapper : n<Any, Any> {
    /**
     * Treats the input as furniture IDs and loads those furnitures from the catalog repository.
     */
    override fun apply(content: Any): Any {
        val furnitureIds = content as List<Int>
        val repository =
            DataCache.instance!!.catalogRepository()
        return repository.findByIds(furnitureIds)
    }
}
