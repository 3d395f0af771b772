package core.datalayer

/**
 * Holds a reference to the owning [DataCache].
 */
class CacheHandle(val cache: DataCache)
