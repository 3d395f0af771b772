/*
 * Maps a location to a Flowable that emits, once, the list of shades a ShadeEmitter produces for
 * the location's first part instance and the owner's amount.
 */
package app.screenshot

import app.client.main.shared.domain.services.Services
import app.data.services.ShadeEmitter
import app.partchooser.Location
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal

public class ShadeSearchMapper(
    public val owner: ShadeSearchOwner,
    public val target: Configuration,
    public val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<Location, Any> {

    public override fun apply(location: Location): Any {
        val shades: Flowable<*>
        // A location with no instances maps to Flowable.empty, which completes without emitting a
        // list.
        if (!location.instances.isEmpty()) {
            val shadeService = Services.instance!!.shades()
            val instance: PartInstance = location.instances[0]
            val amount: BigDecimal = owner.amount
            // BUFFER holds every shade until it is consumed and computation() runs the emitter off
            // the subscribing thread; without cache(), each new subscription runs the emitter
            // again.
            val shadeFlowable: Flowable<*> = Flowable.create(
                ShadeEmitter(shadeService, target, shadeSearch, instance, amount),
                BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.computation())
            // toList collects until completion, so one list follows the last shade.
            shades = shadeFlowable.toList().toFlowable()
        } else {
            shades = Flowable.empty<Any>()
        }
        return shades
    }
}
