package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The predefined project of the local cache. */
class PredefinedProjectData(owner: DataCache) : DataLayer(owner)
