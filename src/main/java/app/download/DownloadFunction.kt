/*
 * For each parts-and-data pair, it returns a Single that first reports the buffer's total size.
 * The Single then downloads the documents of the buffer's pending downloads, with progress going
 * to the callback. Finally it emits the same pair, unchanged.
 */
package app.download

import app.base.shared.model.logic.tasks.FileDownloader
import app.scene.preload.SceneDataBuffer
import com.talrerel.osmose.core.model.objects.server.BasePart
import common.IntPair
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/** Downloads the documents that the parts' data still lacks, then hands the data on. */
class DownloadFunction(private val callback: PartsDownloader.DownloadCallback) :
    Function<IntPair<List<BasePart>, SceneDataBuffer>, Single<IntPair<List<BasePart>, SceneDataBuffer>>> {

    override fun apply(data: IntPair<List<BasePart>, SceneDataBuffer>): Single<IntPair<List<BasePart>, SceneDataBuffer>> =
        Single.fromCallable {
            val buffer = data.second
            val total = buffer.getTotalSize()
            callback.onStart(total)
            // The download runs inside the callable, so it blocks the thread the Single runs on.
            // If it throws, fromCallable ends the Single with that error and the pair is not
            // emitted.
            FileDownloader.download(buffer.downloads.map { it.document }, 0L, total, callback)
            data
        }
}
