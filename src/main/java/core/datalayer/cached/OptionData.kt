package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The option of the local cache. */
class OptionData(owner: DataCache) : DataLayer(owner)
