/*
 * Declares the kinds of those operations; REMOVE is the only one.
 */
package core.model.access.projects

/** The operations on the user's data that run as tasks, by key. */
interface CatalogOperations {
    enum class Action {
        REMOVE
    }
}
