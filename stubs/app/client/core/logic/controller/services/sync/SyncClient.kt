package app.client.core.logic.controller.services.sync

/**
 * Stand-in for the client of the backend's project store, which is not available here: it keeps
 * the ids of the projects that the app asks it to remove, in order.
 */
class SyncClient {
    val removedProjects = ArrayList<Long>()

    fun removeProject(id: Long) {
        removedProjects.add(id)
    }
}
