package app.scene.preload

import app.screenshot.CacheAInterface
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import java.io.Serializable

/**
 * Contains all the data needed to store to perform state changes and to restore the previous state if needed. The data
 * contained is serializable.
 */
class PartRemovingData : Serializable {

    /**
     * Shares the same originalConfig and config objects as the adding data rather than loading
     * again, so removal continues from the adding state.
     */
    constructor(partAddingData: PartAddingData) {
        this.originalConfig = partAddingData.originalConfig
        this.config = partAddingData.config
    }

    /**
     * Fails with IllegalArgumentException when the configuration id is not found; config starts as
     * a copy so originalConfig stays untouched.
     */
    constructor(controller: CacheAInterface, configurationId: Long) {
        this.originalConfig = controller.appController.dataCache.database
            .getConfiguration(configurationId, true)
            ?: throw IllegalArgumentException(
                "Trying to remove a part on a configuration that does not exists in the current project"
            )
        this.config = originalConfig.copy()
    }

    val originalConfig: Configuration
    val config: Configuration

    var part: BasePart? = null
    var partChooserItem: PartChooserItem? = null

    /**
     * Empty by default, meaning no ids are targeted until set.
     */
    var ids: List<Long> = emptyList()

    var recursive: Boolean = false
    var cascading: Boolean = false
}
