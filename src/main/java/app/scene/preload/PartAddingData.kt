/*
 * Holds the state for adding a part to an existing configuration: the stored configuration, a copy
 * of it, and the part, chooser item, callbacks and apply mode that callers set afterwards.
 */
package app.scene.preload

import app.screenshot.CacheAInterface
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import java.io.Serializable

class PartAddingData(controller: CacheAInterface, configurationId: Long) : Serializable {
    /**
     * Fails construction with IllegalArgumentException when the id has no configuration, so an
     * instance always has one.
     */
    val originalConfig: Configuration = controller.appController.dataCache.database
        .getConfiguration(configurationId, true)
        ?: throw IllegalArgumentException(
            "Trying to add a part on a configuration that does not exists in the current project"
        )
    val config: Configuration = originalConfig.copy()
    var part: BasePart? = null
    var partChooserItem: PartChooserItem? = null
    var callbacks: Array<Runnable>? = null
    var autoApplyMode: AutoApplyMode = AutoApplyMode.DEFAULT
}
