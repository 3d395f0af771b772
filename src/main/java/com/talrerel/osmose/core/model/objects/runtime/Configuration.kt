/*
 * Models one furniture's set-up within a project. It holds the chosen shades (by Long key),
 * accessories, theme and parametric type, plus the set of parts the scene shows. Identity is the
 * instance id together with the furniture. copy() builds new lists, so adding to or removing from
 * a copy's lists leaves the original alone, though the elements are shared. Prices are worked out
 * on demand through ConfigurationPrices and optionsPrice. collection() queries the cache on every
 * call, with nothing kept.
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.cache.manager.CacheManager
import com.example.app.core.database.cache.CollectionCache
import com.talrerel.osmose.core.database.CacheHolder

/**
 * A furniture as the user sets it up in the configurator. [instanceId] tells it apart from the
 * other configurations of its project (the scene knows it by that id).
 */
class Configuration(private val furniture: Furniture?, private val instanceId: Long = 0L) :
    java.io.Serializable, Comparable<Configuration> {

    /** Other set-ups of the same furniture that the user weighs against this one. */
    val variants = ArrayList<Configuration>()

    /** The parts that the scene shows for it. */
    private val displayedParts = LinkedHashSet<BasePart>()

    /**
     * A configuration may have no furniture. Check this before calling furniture(), whose !!
     * throws a NullPointerException in that case.
     */
    fun hasFurniture(): Boolean = furniture != null

    fun furniture(): Furniture = furniture!!

    /**
     * The null-tolerant counterpart of requireCatalog, for configurations without a furniture.
     */
    fun catalog(): Catalog? = furniture?.catalog()

    /** The catalog of the configuration's product. */
    fun requireCatalog() = furniture().catalog()

    /** The furniture (the variant's own furniture: a configuration is its own variant here). */
    fun furniture(withVariant: Boolean): Furniture = furniture()

    /** Lists keep configurations in the order they are given. */
    override fun compareTo(other: Configuration): Int = 0

    fun instanceId(): Long = instanceId

    /** A price shows only for a furniture that has one. */
    fun displayPrice(): Boolean = furniture?.price() != null

    /**
     * A new ConfigurationPrices is built on each call, so it always reads the current shades and
     * accessories.
     */
    fun prices(): ConfigurationPrices = ConfigurationPrices(this)

    var creationDate = java.util.Date()
    /**
     * Insertion-ordered, so iterating the shades follows the order in which they were put.
     */
    val shades = LinkedHashMap<Long, com.talrerel.osmose.core.model.objects.server.Shade>()
    var theme: com.talrerel.osmose.core.model.objects.server.ServerObject? = null
    var parametricType: com.talrerel.osmose.core.model.enums.furniture.ParametricType? = null

    /** The accessories chosen for it in the part chooser. */
    val accessories = ArrayList<Accessory>()

    fun shades(): Map<Long, com.talrerel.osmose.core.model.objects.server.Shade> = shades

    /** What its chosen shades and accessories add to its furniture's price. */
    fun optionsPrice(): Double = shades.values.sumOf { it.price() } + accessories.sumOf { it.price() }
    fun themeInstance(): Configuration = this
    fun theme() = theme
    fun name(): String = furniture?.name().orEmpty()
    fun reference(): String = furniture?.reference().orEmpty()
    /**
     * Sale availability uses the same test as showing a price: the furniture has one.
     */
    fun isAvailableForSale(): Boolean = displayPrice()
    fun displayPrice(withVariants: Boolean): Boolean = displayPrice()
    fun hasParametricInformation(): Boolean = parametricType != null
    /**
     * The !! throws when parametricType is null; callers check hasParametricInformation first.
     */
    fun parametricInformation() = ParametricInformation(parametricType!!)

    class ParametricInformation(val type: com.talrerel.osmose.core.model.enums.furniture.ParametricType)

    /** The parts it is made of: its furniture's body, which carries the furniture's model. */
    fun parts(): List<BasePart> = furniture?.let { listOf(Accessory.bodyOf(it, instanceId)) } ?: emptyList()

    /**
     * Returns the live set itself, in insertion order, so storeDisplayedPart and
     * removeDisplayedPart change what earlier callers see.
     */
    fun displayedParts(): Set<BasePart> = displayedParts

    fun storeDisplayedPart(part: BasePart) {
        // Adding a part already in the set keeps a single entry, by the part's equals.
        displayedParts.add(part)
    }

    fun removeDisplayedPart(part: BasePart) {
        displayedParts.remove(part)
    }

    /** The displayed parts placed on the instance [parentId]. */
    fun instanceState(parentId: Long): List<BasePart> =
        displayedParts.filter { it.relationship().location().parentId == parentId }

    /** The same set-up under the same id; its lists are its own. */
    fun copy(): Configuration = Configuration(furniture, instanceId).also {
        // The lists are new but their elements are the same objects: variants, parts, shades and
        // accessories are shared with the original.
        it.variants.addAll(variants)
        it.displayedParts.addAll(displayedParts)
        it.shades.putAll(shades)
        it.accessories.addAll(accessories)
        it.theme = theme
        it.parametricType = parametricType
    }

    /**
     * Two configurations are equal when both instance id and furniture match. hashCode uses only
     * the id, which stays consistent because equal configurations share their id.
     */
    override fun equals(other: Any?): Boolean =
        other is Configuration && other.instanceId == instanceId && other.furniture == furniture

    override fun hashCode(): Int = instanceId.hashCode()

    /** The accessories placed on the instance [parentId]. */
    fun accessoriesOnParent(parentId: Long): List<com.talrerel.osmose.core.model.objects.server.Accessory> =
        instanceState(parentId).filterIsInstance<com.talrerel.osmose.core.model.objects.server.Accessory>()

    /** The collection of its furniture, if it is in one. */
    fun collection(): FCollection? = furniture?.collectionId()?.let {
        (CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.COLLECTIONS) as CollectionCache)
            .rows("_id = ?", it).firstOrNull()?.let(::FCollection)
    }

    /**
     * Runs the same cache lookup as collection(). That lookup throws when CacheHolder.instance is
     * null and the furniture has a collection id.
     */
    fun hasCollection(): Boolean = collection() != null
}
