/*
 * Looks up each reference in the cached furniture data for the catalog, and emits the hits in the
 * order of the references list. A duplicate reference emits the same furniture twice. The flow
 * completes after the last lookup, even when nothing matched.
 */
package app.internal.configurator.core.datalayer.access

import com.talrerel.osmose.core.model.objects.server.Furniture
import core.datalayer.cached.FurnitureData
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the furnitures of the catalog [catalogId] that have the [references], skipping those it doesn't hold.
 */
class ReferencesSource(
    private val furnitures: FurnitureData,
    private val references: List<String>,
    private val catalogId: Long
) : FlowableOnSubscribe<Furniture> {
    override fun subscribe(emitter: FlowableEmitter<Furniture>) {
        references.forEach { reference -> furnitures.byReference(catalogId, reference)?.let { emitter.onNext(it) } }
        emitter.onComplete()
    }
}
