package app.configurator.model.loading

import app.scene.preload.PartAddingData
import com.talrerel.osmose.core.model.objects.server.BasePart

/** One load of parts: its controller, its configuration data, and the parts still loading. */
class ModelLoadContext(
    val controller: ConfiguratorController,
    val loadContext: PartAddingData,
    val loadingParts: MutableSet<BasePart>
)
