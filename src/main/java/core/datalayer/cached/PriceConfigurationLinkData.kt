package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The price configuration link of the local cache. */
class PriceConfigurationLinkData(owner: DataCache) : DataLayer(owner)
