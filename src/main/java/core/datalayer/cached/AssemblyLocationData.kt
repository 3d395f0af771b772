package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The assembly location of the local cache. */
class AssemblyLocationData(owner: DataCache) : DataLayer(owner)
