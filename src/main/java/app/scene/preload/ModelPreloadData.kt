/*
 * Pairs a 3D model with the downloads of its document preloads, dropping each preload whose
 * download is null.
 */
package app.scene.preload

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import core.download.DocumentPreload
import core.download.Download
import java.io.File

class ModelPreloadData<MODEL : Model3D<File>>(
    val model: MODEL,
    documentsPreload: List<DocumentPreload>
) {
    val entries: List<Download> = documentsPreload.filter { it.download != null }.map { it.download!! }
}
