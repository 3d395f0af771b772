package core.datalayer.cached

import app.cache.manager.CacheManager
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The option of the local cache. */
class OptionData(owner: DataCache) : DataLayer(owner) {
    /** Drops the rows of the chooser's [options] from the options table. */
    fun remove(options: Collection<PartChooserItem>) =
        CacheHolder.instance!!.cacheManager.get(CacheManager.CacheType.OPTION).remove(options.map { it.part().id() })
}
