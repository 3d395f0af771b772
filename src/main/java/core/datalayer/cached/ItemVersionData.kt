package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The item version of the local cache. */
class ItemVersionData(owner: DataCache) : DataLayer(owner)
