/*
 * Each subscription runs the search again through the shades service. It emits every shade found
 * in the service's order, on the subscribing thread, and then completes. Nothing is sorted here,
 * unlike ShadeQuery, which sorts the results of the same kind of search.
 */
package app.data.services

import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import java.math.BigDecimal

/** Emits the shades that [search] finds for the [target]'s part [instance], to fill [amount]. */
class ShadeEmitter(
    private val service: Services.Shades,
    private val target: Configuration,
    private val search: ShadeSearch.ShadeSearchOutput,
    private val instance: PartInstance,
    private val amount: BigDecimal
) : FlowableOnSubscribe<Shade> {
    override fun subscribe(emitter: FlowableEmitter<Shade>) {
        service.find(target, search).forEach(emitter::onNext)
        // An empty result completes at once, with no items.
        emitter.onComplete()
    }
}
