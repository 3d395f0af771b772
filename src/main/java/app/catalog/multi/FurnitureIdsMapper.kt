/*
 * Resolves a list of furniture ids, given as an untyped RxJava function input, to furniture
 * entries from the shared DataCache.
 */
package app.catalog.multi

import core.datalayer.DataCache
import io.reactivex.rxjava3.functions.Function as n

object FurnitureIdsMapper : n<Any, Any> {
    override fun apply(content: Any): Any {
        val furnitureIds = content as List<Long>
        val repository =
            DataCache.instance.getFurnitures()
        return repository.byIds(furnitureIds)
    }
}
