/*
 * Each subscription looks the id up again in the cached catalogs and emits at most one catalog
 * before completing.
 */
package app.internal.configurator.core.datalayer.access

import com.talrerel.osmose.core.model.objects.server.Catalog
import core.datalayer.cached.CatalogData
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the catalog [catalogId] of [catalogs], or nothing when there is none.
 */
class CatalogSource(private val catalogs: CatalogData, private val catalogId: Long) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        // A missing id leaves the flow empty rather than failing it.
        catalogs.byId(catalogId)?.let { emitter.onNext(it) }
        emitter.onComplete()
    }
}
