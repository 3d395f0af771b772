/*
 * Builds the scene data for a configuration's accessories, on whatever thread runs this Callable.
 * Each accessory with a model document becomes a Model3D placed at its location's first anchor. It
 * is paired with one preload entry, which carries a download only when the document is not
 * downloaded yet. Accessories without a model are skipped. All models go into one new
 * SceneDataBuffer.
 */
package app.configurator.model.loading

import app.scene.preload.ModelPreloadData
import app.scene.preload.SceneDataBuffer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import common.IntPair
import core.download.DocumentPreload
import core.download.Downloads
import java.io.File
import java.util.concurrent.Callable

/**
 * Gathers the scene data of the accessories of [configuration]: a model for each accessory that
 * has one, with the download of its file when the app doesn't hold it yet. Shades carry no model.
 */
class DownloadDataTask(
    private val configuration: Configuration,
    private val accessories: List<Accessory>,
    private val shades: List<IntPair<Shade, *>>
) : Callable<SceneDataBuffer> {
    override fun call(): SceneDataBuffer {
        val models = accessories.mapNotNull { accessory ->
            accessory.model()?.let { document ->
                val location = accessory.relationship().location()
                // The model is keyed by the configuration's instance id, the location's parent id
                // and the accessory's id, and it is anchored at the location's first target.
                val model = Model3D(Model.files().fileFor(document), accessory.name(), location.firstTargetAsAnchor().targetFor3D(),
                    configuration.instanceId(), location.parentId, accessory.id())
                // Each model gets exactly one preload entry, and its download stays null when the
                // document is already downloaded.
                ModelPreloadData(model, listOf(DocumentPreload(if (document.isDownloaded) null else Downloads.fromDocument(document))))
            }
        }
        // Only models reach the buffer because the other two lists given to load are empty. A list
        // with no modelled accessories gives a buffer with no models.
        return SceneDataBuffer().apply { load(models, emptyList(), emptyList()) }
    }
}
