package core.datalayer.local

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The configuration of the user's own data on this device. */
class ConfigurationData(owner: DataCache) : DataLayer(owner)
