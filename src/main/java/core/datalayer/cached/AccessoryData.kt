package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The accessory of the local cache. */
class AccessoryData(owner: DataCache) : DataLayer(owner)
