package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The server capture of the local cache. */
class ServerCaptureStore(owner: DataCache) : DataLayer(owner)
