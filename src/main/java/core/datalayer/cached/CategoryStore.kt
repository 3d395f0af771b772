package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The categories of the local cache, as the trees of their catalogs. */
class CategoryStore(owner: DataCache) : DataLayer(owner) {

    private var categories: List<Category>? = null

    private fun categories(): List<Category> =
        categories ?: CacheHolder.instance!!.cacheManager.categories().categories()
            .sortedBy { it.position() }.also { categories = it }

    fun getCategory(id: Long): Category? = categories().firstOrNull { it.id() == id }

    /** The top categories of [catalog]. */
    fun catalogCategories(catalog: Catalog): List<Category> =
        categories().filter { it.catalogId() == catalog.id() && it.parentId() == null }

    /** The children of [category]. */
    fun subcategories(category: Category): List<Category> = categories().filter { it.parentId() == category.id() }

    override fun reset() {
        categories = null
    }
}
