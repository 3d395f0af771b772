package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The zone link of the local cache. */
class ZoneLinkData(owner: DataCache) : DataLayer(owner)
