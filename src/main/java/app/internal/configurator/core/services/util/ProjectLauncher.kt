package app.internal.configurator.core.services.util

import app.internal.configurator.core.services.project.ProjectRequest

/**
 * Hands a [ProjectRequest] to the 3D configurator, which reads [pending] when it opens. The
 * configurator's screen is not in the build yet, so a launch stops here.
 */
object ProjectLauncher {
    var pending: ProjectRequest? = null
        private set

    @JvmStatic
    fun launch(request: ProjectRequest) {
        pending = request
    }
}
