package core.datalayer.local

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The preferences of the user's own data on this device. */
class PreferencesData(owner: DataCache) : DataLayer(owner)
