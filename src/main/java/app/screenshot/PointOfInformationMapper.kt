/*
 * Maps a POI click to a flowable of the matching point of information. The clicked configuration
 * is looked up by id in the owner's store, and a POI query runs on the computation scheduler.
 * Input of any other type fails the cast.
 */
package app.screenshot

import com.talrerel.osmose.core.database.Database
import com.example.app.core.database.cache.PoiCache
import com.talrerel.osmose.core.database.cache.POIQuery
import app.cache.manager.CacheManager.CacheType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import engine.scene.PoiClickData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class PointOfInformationMapper(val owner: PoiClickSubscription) :
    Function<Any, Any> {
  override fun apply(partPoint: Any): Any {
    partPoint as PoiClickData
    val configuration: Configuration? = owner.controller.configurations.store.find(partPoint.configurationId)
    return if (configuration != null) {
      // Throws if the database instance is missing.
      val poiCache = Database.instance!!.caches.get(CacheType.POIS) as PoiCache
      // The query is keyed by the configuration's catalog id and the clicked POI id, and buffered
      // backpressure keeps every emitted item.
      Flowable.create<PointOfInformation>(
          POIQuery(
              poiCache,
              configuration.requireCatalog().getId(),
              partPoint.infoPoiID
          ),
          BackpressureStrategy.BUFFER
      )
          .subscribeOn(Schedulers.computation())
    } else {
      // An unknown configuration id yields an empty flowable, so nothing reaches downstream.
      Flowable.empty<PointOfInformation>()
    }
  }
}
