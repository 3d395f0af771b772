package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The zone of the local cache. */
class ZoneData(owner: DataCache) : DataLayer(owner)
