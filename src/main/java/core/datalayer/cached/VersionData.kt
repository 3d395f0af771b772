/*
 * Reads the version row once and keeps it until reset. Every flag and address is looked up in that
 * map, and a missing row counts as an empty one.
 */
package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The backend's version of the data and the settings that come with it. */
class VersionData(owner: DataCache) : DataLayer(owner) {

    /** The version row. */
    class Version(private val row: Map<String, Any?>) {
        val displayedMarkerUrl: String? get() = row["displayed_marker_url"]?.toString()

        /**
         * True only for a numeric 1: 1L and 1.0 give true, while 2, the string "1" or a missing
         * column give false.
         */
        internal fun flag(column: String) = (row[column] as? Number)?.toInt() == 1
    }

    /** The app settings that the backend sets. */
    class Settings(val displayAdvancedSettings: Boolean, val enableProApp: Boolean)

    private var version: Map<String, Any?>? = null

    /**
     * An empty map is kept too, so with no row every flag is false and every address is null until
     * reset.
     */
    private fun row(): Map<String, Any?> =
        version ?: (CacheHolder.instance!!.cacheManager.version().version() ?: emptyMap()).also { version = it }

    /**
     * Builds a new wrapper on each call, over the same kept map.
     */
    fun get(): Version = Version(row())

    val settings: Settings
        get() = get().let { Settings(it.flag("display_advanced_settings"), it.flag("enable_pro_app")) }

    /** Whether the data is frozen: the backend changes it no more. */
    val isFrozen: Boolean get() = get().flag("is_frozen")

    val isCartEnabled: Boolean get() = get().flag("cart_enabled")

    /** The address of the AR marker to print. */
    fun markerUrl(): String? = row()["marker_url"]?.toString()

    fun isProductCountEnabled(): Boolean = get().flag("product_count_enabled")

    /** Whether the backend limits the number of furnitures of a composition. */
    fun hasCompositionLimit(): Boolean = row()["composition_limit"] != null

    /** Whether the backend names a main catalog. */
    fun hasMainCatalog(): Boolean = row()["main_catalog_id"] != null

    override fun reset() {
        version = null
    }
}
