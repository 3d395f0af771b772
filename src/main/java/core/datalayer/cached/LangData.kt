package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The lang of the local cache. */
class LangData(owner: DataCache) : DataLayer(owner)
