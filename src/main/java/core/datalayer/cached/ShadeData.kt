package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The shade of the local cache. */
class ShadeData(owner: DataCache) : DataLayer(owner)
