/*
 * Loads every category once and keeps the list until reset, then answers tree questions by
 * filtering it on catalog and parent ids. Expansion lists each category followed by its
 * descendants, depth first: A with child A1 (which has child A1a), followed by B, gives A, A1,
 * A1a, B. The parent links must form a tree, because the expansion recurses along them. childrenOf
 * repeats this work each time it is subscribed.
 */
package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import core.datalayer.DataCache
import core.datalayer.DataLayer
import io.reactivex.rxjava3.core.Flowable

/** The categories of the local cache, as the trees of their catalogs. */
class CategoryStore(owner: DataCache) : DataLayer(owner) {

    private var categories: List<Category>? = null

    /**
     * Sorted by position once, so every filtered list below keeps that order.
     */
    private fun categories(): List<Category> =
        categories ?: CacheHolder.instance!!.cacheManager.categories().categories()
            .sortedBy { it.position() }.also { categories = it }

    fun getCategory(id: Long): Category? = categories().firstOrNull { it.id() == id }

    /** The top categories of [catalog]. */
    fun catalogCategories(catalog: Catalog): List<Category> =
        categories().filter { it.catalogId() == catalog.id() && it.parentId() == null }

    /** The children of [category]. */
    fun subcategories(category: Category): List<Category> = categories().filter { it.parentId() == category.id() }

    /** The top categories of the main catalog. */
    fun mainCategories(): List<Category> = owner.getCatalogs().findMainCatalog(false)?.let(::catalogCategories).orEmpty()

    /** [list] with the subcategories of each category after it, at every depth. */
    fun expand(list: List<Category>): List<Category> = list.flatMap { listOf(it) + expand(subcategories(it)) }

    /** [category] and all its subcategories, or every category of [catalog] without one. */
    fun childrenOf(category: Category?, catalog: Catalog): Flowable<Category> =
        Flowable.fromCallable { if (category != null) expand(listOf(category)) else expand(catalogCategories(catalog)) }
            .flatMapIterable { it }

    /**
     * The next call reads the cache again.
     */
    override fun reset() {
        categories = null
    }
}
