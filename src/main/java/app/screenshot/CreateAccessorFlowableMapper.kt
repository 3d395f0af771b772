/*
 * Builds, for one location, a Flowable that gathers the accessories an AccessoryEmitter produces
 * for the configuration and emits them once as a list.
 */
package app.screenshot

import app.client.main.shared.domain.services.Services
import app.data.services.AccessoryEmitter
import app.partchooser.Location
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

public class CreateAccessorFlowableMapper(public val configuration: Configuration) :
    Function<Location, Any> {

    public override fun apply(location: Location): Any {
        val accessoryService = Services.instance!!.accessories()
        val target: Configuration = configuration
        // Only the first part instance supplies the location and compatibility, so an empty
        // instances list throws here.
        val partLocation: PartInstance.PartLocation = location.instances[0].location()
        val partCompatibility: PartInstance.PartCompatibility = location.instances[0].compatibility()
        // BUFFER keeps every accessory until it is consumed, computation() runs the emitter off
        // the caller's thread, and cache() replays results to later subscribers.
        val accessories: Flowable<*> = Flowable.create(
            AccessoryEmitter(accessoryService, target, partLocation, partCompatibility),
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation()).cache()
        // toList waits for completion, so one list is emitted after the last accessory.
        return accessories.toList().toFlowable()
    }
}
