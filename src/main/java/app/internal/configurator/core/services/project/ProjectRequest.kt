/*
 * A mutable holder that ProjectLauncher keeps as pending. By default it asks for a clean project
 * load with transformations, in viewer mode, with no furniture. Link tasks set DATASHEET or
 * FURNITURE together with the found furniture.
 */
package app.internal.configurator.core.services.project

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * What the 3D configurator loads when it opens: how, in which mode, and the product of a link.
 */
class ProjectRequest {
    var loadType = LoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
    var mode = Mode3d.VIEWER
    var furniture: Furniture? = null

    enum class LoadType {
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS,
        DATASHEET,
        FURNITURE
    }
}
