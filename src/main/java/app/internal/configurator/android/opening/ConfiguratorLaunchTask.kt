/*
 * Turns a found furniture into a ProjectRequest and hands it to ProjectLauncher. The base class
 * opens the datasheet by default, while FurnitureConfiguratorTask requests the 3D configurator
 * instead. A failed lookup, such as an unknown product, goes to the opening manager's
 * failWithError.
 */
package app.internal.configurator.android.opening

import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single

/**
 * Opens the datasheet of the product of a link once [furniture] is found, or shows why it can't
 * (an unknown catalog or product ends in the "wrong link" error).
 */
open class ConfiguratorLaunchTask(
    private val manager: AppOpeningManager,
    private val furniture: Single<Furniture>,
    private val loadType: ProjectRequest.LoadType = ProjectRequest.LoadType.DATASHEET
) : Runnable {
    override fun run() {
        // The Disposable that subscribe returns is not kept. Both callbacks run on the thread the
        // Single emits on.
        furniture.subscribe({ found ->
            val projectRequest = ProjectRequest()
            projectRequest.loadType = loadType
            projectRequest.furniture = found
            // ProjectLauncher may replace the request's mode with the one the catalog's settings
            // choose before the configurator opens.
            ProjectLauncher.launch(projectRequest)
        }, { error -> manager.failWithError(error) })
    }
}

/**
 * Opens the product of a link in the 3D configurator once [furniture] is found.
 */
class FurnitureConfiguratorTask(manager: AppOpeningManager, furniture: Single<Furniture>) :
    ConfiguratorLaunchTask(manager, furniture, ProjectRequest.LoadType.FURNITURE)
