package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The ecolix option of the local cache. */
class EcolixOptionData(owner: DataCache) : DataLayer(owner)
