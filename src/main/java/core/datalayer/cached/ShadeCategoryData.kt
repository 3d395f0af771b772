package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The shade category of the local cache. */
class ShadeCategoryData(owner: DataCache) : DataLayer(owner)
