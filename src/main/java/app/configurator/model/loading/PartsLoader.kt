/*
 * An Rx function that takes the parts to load, logs their state, records transitions and starts
 * downloading their data. It records WILL_LOAD_FROM_CACHE once per part not yet in the shared
 * loadedParts set, stores each part as displayed, and records ADDED when no single added part was
 * given. It then moves the controller to LOADING_PART_DATA and sorts the parts into accessories
 * and shades. It builds the download data on the io scheduler and flat-maps it through
 * DownloadFunction, whose callback reports to a PartsDownloadListener holding this loader.
 */
package app.configurator.model.loading

import app.analytics2.AppController
import app.configurator.model.ConfiguratorCache
import app.download.DownloadFunction
import app.download.PartsDownloader
import app.scene.preload.PartAddingData
import app.reporting.PartsStateLog
import app.base.shared.model.logic.errors.ErrorEvent
import app.transitions.Transitions
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Shade
import common.IntPair
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class PartsLoader<T, R>(
  val controller: ConfiguratorController,
  private val model: ConfiguratorCache,
  private val loadedParts: MutableSet<BasePart>,
  private val context: PartAddingData,
  private val addedPart: BasePart?
) : Function<List<BasePart>, Single<*>> {
  override fun apply(parts: List<BasePart>): Single<*> {
    val partsLog = PartsStateLog(parts, model.transitions.targetState)
    try {
      val lines = ArrayList<String>()
      // Failures while building or adding the log lines are swallowed, so logging cannot stop the
      // load.
      partsLog(lines)
      AppController.implementation()
          .addLogLines(lines)
    } catch (e: Throwable) {
    }
    for (part in parts) {
      // A part already in the shared set, from this call or an earlier one on the same set, is not
      // recorded again.
      if (!loadedParts.contains(part)) {
        model.transitions.record(
            Transitions.Event.WILL_LOAD_FROM_CACHE, context.originalConfig, part, context.partChooserItem
        )
        loadedParts.add(part)
      }
      context.config
          .storeDisplayedPart(part)
    }
    if (addedPart == null) {
      model.transitions.recordAdded(
          Transitions.Event.ADDED, context.originalConfig, context.partChooserItem
      )
    }
    controller.state = ConfiguratorController.State.LOADING_PART_DATA
    val downloadCallback = PartsDownloader.DownloadCallback(PartsDownloadListener(this))
    val config = context.config
    val accessories = ArrayList<Accessory>()
    val shades = ArrayList<IntPair<Shade, *>>()
    // The download task gets this copy, while shade states are read from config itself.
    val configuration = config.copy()
    for (part in parts) {
      if (part is Accessory) {
        accessories.add(part)
        continue
      }
      if (part is Shade) {
        shades.add(IntPair(part, config.instanceState(part.relationship().location().parentId)))
        continue
      }
      // A part that is neither an accessory nor a shade is reported silently and left out of both
      // download lists, but stays in the zipped parts list.
      AppController.implementation()
          .report(
              ErrorEvent.Report(
                  ErrorEvent.Severity.SILENT,
                  IllegalArgumentException("Unknow part type, cannot download models !")
              )
          )
    }
    // fromCallable defers DownloadDataTask until subscription, so subscribeOn runs it on the io
    // scheduler.
    val preparedData = Single.zip(Single.just(parts), Single.fromCallable(DownloadDataTask(configuration, accessories, shades)), PartsDataZipper)
        .subscribeOn(Schedulers.io())
    return preparedData.flatMap(DownloadFunction(downloadCallback))
  }
}
