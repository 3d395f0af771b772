/*
 * Turns the cache's furniture tables into lists and Flowables for the configurator. The id,
 * category and collection queries are deferred, so the cache is read on each subscription rather
 * than when the Flowable is built. All the category variants funnel into getByCategoryIds, which
 * filters on displayability and on an optional search. Linked videos are loaded only on request.
 */
package core.datalayer.cached

import app.data.model.LoadDepth
import com.example.app.core.database.cache.FurnitureCache
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import core.datalayer.DataCache
import core.datalayer.DataLayer
import io.reactivex.rxjava3.core.Flowable

/** The furnitures of the local cache. */
class FurnitureData(owner: DataCache) : DataLayer(owner) {

    /** Which furnitures a list shows: all, or only those the 3D view can display. */
    enum class Visibility { ALL, ONLY_DISPLAYABLE }

    /** Whether rooms (furnitures of a whole scene) are listed; this data has none. */
    enum class Rooms { INCLUDE_ROOMS, EXCLUDE_ROOMS }

    /** The furnitures with the ids [ids] that the cache holds. */
    fun byIds(ids: List<Long>): Flowable<Furniture> =
        Flowable.defer { Flowable.fromIterable(CacheHolder.instance!!.cacheManager.furnitures().furnitures(ids)) }

    /** The furniture [id], if the cache holds it. */
    fun findById(id: Long): Furniture? = CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(id)).firstOrNull()

    /** Loads the data linked to [furnitures]: with [LoadDepth.ALL], their videos. */
    fun loadLinkedData(furnitures: List<Furniture>, depth: LoadDepth) {
        // Any depth other than ALL leaves the furnitures as they are.
        if (depth != LoadDepth.ALL) return
        val links = CacheHolder.instance!!.cacheManager.furnitureVideoLinks()
        // Overwrites each furniture's videos in place; an empty list loads nothing.
        furnitures.forEach { it.videos = links.videos(it.id()) }
    }

    /** The furniture of the catalog [catalogId] with the reference [reference], if any. */
    fun byReference(catalogId: Long, reference: String): Furniture? =
        CacheHolder.instance!!.cacheManager.furnitures().byReference(catalogId, reference)

    /** The furnitures of the categories [categoryIds] (or of a collection) that [search] and [visibility] keep. */
    @Suppress("UNUSED_PARAMETER")
    fun getByCategoryIds(
        categoryIds: List<Long>, search: FurnitureSearch?, parametric: ParametricConfiguration?,
        visibility: Visibility, rooms: Rooms, collectionId: Long? = null
    ): Flowable<Furniture> = Flowable.defer {
        // The cast requires the furnitures cache to be a FurnitureCache; otherwise the
        // ClassCastException reaches the subscriber as an error. A furniture is kept when
        // visibility is ALL or it is displayable, and when search is null or matches it.
        Flowable.fromIterable((CacheHolder.instance!!.cacheManager.furnitures() as FurnitureCache).inCategories(categoryIds, collectionId)
            .filter { (visibility == Visibility.ALL || it.isDisplayable()) && (search == null || search.matches(it)) })
    }

    /**
     * Passes no search, so only visibility filters the result.
     */
    fun getByCategory(category: Category, parametric: ParametricConfiguration?, visibility: Visibility, rooms: Rooms) =
        getByCategoryIds(listOf(category.id()), null, parametric, visibility, rooms)

    /**
     * Maps each category to its id, keeping their order.
     */
    fun getByCategories(categories: List<Category>, parametric: ParametricConfiguration?, search: FurnitureSearch?, visibility: Visibility, rooms: Rooms) =
        getByCategoryIds(categories.map { it.id() }, search, parametric, visibility, rooms)

    /**
     * Passes an empty category list and the collection id in place of categories.
     */
    fun getByCollection(catalog: Catalog, id: Long, parametric: ParametricConfiguration?, search: FurnitureSearch?, visibility: Visibility, rooms: Rooms) =
        getByCategoryIds(emptyList(), search, parametric, visibility, rooms, id)
}
