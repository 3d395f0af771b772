package core.datalayer

/**
 * Each layer is tied to the cache that created it through owner.
 */
abstract class DataLayer(val owner: DataCache) {
    /** To be overriden as needed. */
    open fun reset() { /* no-op */ }
}
