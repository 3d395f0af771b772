package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The assembly theme link of the local cache. */
class AssemblyThemeLinkData(owner: DataCache) : DataLayer(owner)
