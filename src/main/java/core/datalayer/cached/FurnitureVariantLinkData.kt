package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The furniture variant link of the local cache. */
class FurnitureVariantLinkData(owner: DataCache) : DataLayer(owner)
