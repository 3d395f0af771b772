package app.base.shared.model.logic.download

import app.cache.manager.CacheManager
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * The download side of the catalog: the endpoints in their download order and the table that each
 * fills.
 */
object CatalogController {

    /** The table of the local cache that each endpoint fills. */
    @JvmStatic
    val tables: Map<APIEndpoint, String>
        get() = CacheHolder.instance!!.cacheManager.let { manager ->
            CacheManager.CacheType.values().associate { it.endpoint to manager.getOrCreateCache(it).table }
        }

    /** The endpoints in download order: the version and the user first, then the tables. */
    @JvmStatic
    fun endpoints(): List<APIEndpoint> =
        listOf(APIEndpoint.VERSION, APIEndpoint.USER_INFOS) +
            APIEndpoint.values().filter { it != APIEndpoint.VERSION && it != APIEndpoint.USER_INFOS }

    @JvmStatic
    fun apiInfo(endpoint: APIEndpoint): ApiInfo = ApiInfo(endpoint.name.lowercase(), endpoint)
}
