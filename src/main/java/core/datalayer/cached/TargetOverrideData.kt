package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The target override of the local cache. */
class TargetOverrideData(owner: DataCache) : DataLayer(owner)
