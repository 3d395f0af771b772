package core.datalayer.cached

import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The product sheet field of the local cache. */
class ProductSheetFieldData(owner: DataCache) : DataLayer(owner)
