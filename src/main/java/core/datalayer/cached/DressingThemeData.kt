package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The dressing theme of the local cache. */
class DressingThemeData(owner: DataCache) : DataLayer(owner)
