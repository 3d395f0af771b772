package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The dynamic field link of the local cache. */
class DynamicFieldLinkData(owner: DataCache) : DataLayer(owner)
