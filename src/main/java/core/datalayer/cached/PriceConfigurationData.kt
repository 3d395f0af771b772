package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The price configuration of the local cache. */
class PriceConfigurationData(owner: DataCache) : DataLayer(owner)
