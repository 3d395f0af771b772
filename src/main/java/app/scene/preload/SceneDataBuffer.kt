/*
 * Gathers what a scene needs before it loads: models and parametric models with their preload
 * data, extra documents, and the downloads still required. load always clears first, then copies
 * each model and parametric out of its preload data and pools the preload downloads with one
 * download per extra document not yet downloaded. getTotalSize sums the pooled download sizes, and
 * hasData is true only when the models or parametrics list is non-empty, whatever the documents.
 */
package app.scene.preload

import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import core.download.Download
import core.download.Downloads
import engine.parametric.ParametricModel
import java.io.File

class SceneDataBuffer {
    val models = mutableListOf<Model3D<File>>()
    val modelPreloads = mutableListOf<ModelPreloadData<out Model3D<File>>>()
    val parametrics = mutableListOf<ParametricModel<File>>()
    val parametricPreloads = mutableListOf<ModelPreloadData<out ParametricModel<File>>>()
    val documents = mutableListOf<Document>()
    /**
     * A set, so a download equal to one already added is kept and counted only once.
     */
    val downloads = mutableSetOf<Download>()

    fun clear() {
        models.clear()
        modelPreloads.clear()
        parametrics.clear()
        parametricPreloads.clear()
        documents.clear()
        downloads.clear()
    }

    fun load(
        modelsToAdd: List<ModelPreloadData<out Model3D<File>>>,
        parametricsToAdd: List<ModelPreloadData<out ParametricModel<File>>>,
        extraDocuments: List<Document>
    ) {
        clear()
        modelPreloads.addAll(modelsToAdd)
        modelPreloads.onEach {
            models.add(it.model)
            downloads.addAll(it.entries)
        }
        parametricPreloads.addAll(parametricsToAdd)
        parametricPreloads.onEach {
            parametrics.add(it.model)
            downloads.addAll(it.entries)
        }
        documents.addAll(extraDocuments)
        documents.onEach { document ->
            if (!document.isDownloaded) {
                downloads.add(Downloads.fromDocument(document))
            }
        }
    }

    fun getTotalSize(): Long {
        return downloads.fold(0L) { total, download ->
            total + download.size
        }
    }

    fun hasData(): Boolean = hasModels() || hasParametrics()

    fun hasModels(): Boolean = models.isNotEmpty()

    fun hasParametrics(): Boolean = parametrics.isNotEmpty()
}
