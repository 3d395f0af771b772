package core.datalayer.local

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The local tag of the user's own data on this device. */
class LocalTagData(owner: DataCache) : DataLayer(owner)
