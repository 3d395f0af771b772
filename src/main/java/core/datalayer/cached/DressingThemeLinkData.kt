package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The dressing theme link of the local cache. */
class DressingThemeLinkData(owner: DataCache) : DataLayer(owner)
