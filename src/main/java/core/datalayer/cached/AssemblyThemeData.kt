package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The assembly themes of the local cache. */
class AssemblyThemeData(owner: DataCache) : DataLayer(owner) {

    /** How the accessories of the assembly theme [id] are set up. */
    fun accessoryConfig(id: Long): AccessoryConfig = CacheHolder.instance!!.cacheManager.assemblyThemes().accessoryConfig(id)
}
