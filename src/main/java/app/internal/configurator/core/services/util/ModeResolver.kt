package app.internal.configurator.core.services.util

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The 3D mode a catalog opens in. The backend's catalogs carry no mode, so each opens in the viewer.
 */
object ModeResolver {
    @JvmStatic
    fun modeOf(catalog: Catalog): Mode3d = Mode3d.VIEWER
}
