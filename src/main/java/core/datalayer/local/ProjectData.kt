package core.datalayer.local

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The project of the user's own data on this device. */
class ProjectData(owner: DataCache) : DataLayer(owner)
