package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The assembly theme of the local cache. */
class AssemblyThemeData(owner: DataCache) : DataLayer(owner)
