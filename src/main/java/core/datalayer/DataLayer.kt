package core.datalayer

import core.datalayer.cached.CatalogData
import core.datalayer.cached.CategoryStore
import core.datalayer.cached.FurnitureData
import core.datalayer.cached.ServerCaptureStore

/**
 * Each layer is tied to the cache that created it through owner.
 */
abstract class DataLayer(val owner: DataCache) {
    /** To be overriden as needed. */
    open fun reset() { /* no-op */ }

    /** The layers of the app's cache, by what they hold. */
    companion object {
        fun catalogs(): CatalogData = DataCache.instance.getCatalogs()

        fun categories(): CategoryStore = DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore

        fun furnitures(): FurnitureData = DataCache.instance.getFurnitures()

        fun serverCaptures(): ServerCaptureStore = DataCache.instance.getData(DataCache.DataLayerType.SERVER_CAPTURES) as ServerCaptureStore
    }
}
