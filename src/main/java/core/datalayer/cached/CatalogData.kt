/*
 * Reads the catalogs from the cache once and keeps the list until reset or a reload. All lookups
 * go through that list.
 */
package core.datalayer.cached

import app.analytics2.AppController
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Catalog
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The catalogs of the local cache. */
class CatalogData(owner: DataCache) : DataLayer(owner) {

    /**
     * Null means not loaded yet, and reset sets it back to null.
     */
    private var catalogs: List<Catalog>? = null

    /** All catalogs; [reload] reads the cache again. */
    fun findAll(reload: Boolean = false): List<Catalog> =
        catalogs.takeUnless { reload } ?: CacheHolder.instance!!.cacheManager.catalogs().catalogs().also { catalogs = it }

    /**
     * Uses the kept list, so a catalog added since the last load is missed until a reload.
     */
    fun byId(id: Long): Catalog? = findAll().firstOrNull { it.id() == id }

    /** The catalog marked as main, else the first one, or null with no catalog. */
    fun findMainCatalog(reload: Boolean): Catalog? = findAll(reload).let { all -> all.firstOrNull { it.isMain() } ?: all.firstOrNull() }

    /** The catalog the app works in (AppController.cachedCatalog), else the main one. */
    fun findCurrent(reload: Boolean): Catalog? = AppController.cachedCatalog?.catalog ?: findMainCatalog(reload)

    /**
     * Throws if there is no catalog at all.
     */
    fun mainCatalog(reload: Boolean): Catalog = findMainCatalog(reload)!!

    override fun reset() {
        catalogs = null
    }
}
