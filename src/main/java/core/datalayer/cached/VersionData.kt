package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The version of the local cache. */
class VersionData(owner: DataCache) : DataLayer(owner)
