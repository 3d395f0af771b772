package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The dressing themes of the local cache. */
class DressingThemeData(owner: DataCache) : DataLayer(owner) {

    /** How the shades of the dressing theme [id] are set up. */
    fun shadeConfig(id: Long): ShadeConfig = CacheHolder.instance!!.cacheManager.themes().shadeConfig(id)
}
