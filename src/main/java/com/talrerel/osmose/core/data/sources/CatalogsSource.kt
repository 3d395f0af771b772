/*
 * Feeds catalogs into an RxJava Flowable built from this source. Each subscription reads the
 * catalog data again, emits every catalog in list order and completes.
 */
package com.talrerel.osmose.core.data.sources

import com.talrerel.osmose.core.model.objects.server.Catalog
import core.datalayer.cached.CatalogData
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the catalogs of [catalogs]; with [filtered], only the one the app works in. */
class CatalogsSource(private val catalogs: CatalogData, private val filtered: Boolean) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        // When no current catalog is found, filtered mode emits nothing and only completes.
        val list = if (filtered) listOfNotNull(catalogs.findCurrent(true)) else catalogs.findAll(true)
        list.forEach { emitter.onNext(it) }
        emitter.onComplete()
    }
}
