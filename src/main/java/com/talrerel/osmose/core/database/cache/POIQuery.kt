/*
 * Reads point-of-information rows from the cache on each subscription and emits each one as a
 * PointOfInformation before completing.
 */
package com.talrerel.osmose.core.database.cache

import com.example.app.core.database.cache.PoiCache
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the point of information [poiId] of the catalog [catalogId] from [cache] (none if it has no such point), then completes. */
class POIQuery(private val cache: PoiCache, private val catalogId: Long, private val poiId: Long) :
    FlowableOnSubscribe<PointOfInformation> {
    override fun subscribe(emitter: FlowableEmitter<PointOfInformation>) {
        // The arguments fill the placeholders in order: poiId for _id, then catalogId for
        // catalog_id. Rows are emitted in the order the cache returns them.
        cache.rows("_id = ? AND catalog_id = ?", poiId, catalogId).forEach { emitter.onNext(PointOfInformation(it)) }
        emitter.onComplete()
    }
}
