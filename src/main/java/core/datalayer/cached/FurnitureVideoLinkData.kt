package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The furniture video link of the local cache. */
class FurnitureVideoLinkData(owner: DataCache) : DataLayer(owner)
