package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The option item of the local cache. */
class OptionItemData(owner: DataCache) : DataLayer(owner)
