package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The collection of the local cache. */
class CollectionData(owner: DataCache) : DataLayer(owner)
