package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The structure of the local cache. */
class StructureData(owner: DataCache) : DataLayer(owner)
