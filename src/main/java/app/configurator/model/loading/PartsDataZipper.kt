/*
 * As an RxJava BiFunction, it joins a parts list and a scene buffer into one IntPair, with the
 * parts first, which is the shape DownloadFunction takes.
 */
package app.configurator.model.loading

import app.scene.preload.SceneDataBuffer
import com.talrerel.osmose.core.model.objects.server.BasePart
import common.IntPair
import io.reactivex.rxjava3.functions.BiFunction

/** Pairs the parts of a load with their scene data. */
object PartsDataZipper : BiFunction<List<BasePart>, SceneDataBuffer, IntPair<List<BasePart>, SceneDataBuffer>> {
    override fun apply(parts: List<BasePart>, data: SceneDataBuffer) = IntPair(parts, data)
}
