package core.datalayer.local.environment

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The environments (rooms, photos) that the user made on this device. */
class EnvironmentData(owner: DataCache) : DataLayer(owner)
