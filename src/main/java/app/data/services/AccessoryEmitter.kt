/*
 * Each subscription asks the accessories service again for those compatible with the target. It
 * emits them one by one in the service's order, on the subscribing thread.
 */
package app.data.services

import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the accessories that fit on the [target]'s furniture, for a part at [location]. */
class AccessoryEmitter(
    private val service: Services.Accessories,
    private val target: Configuration,
    private val location: PartInstance.PartLocation,
    private val compatibility: PartInstance.PartCompatibility
) : FlowableOnSubscribe<Accessory> {
    override fun subscribe(emitter: FlowableEmitter<Accessory>) {
        service.compatible(target).forEach(emitter::onNext)
        // Completion comes after the last accessory, or right away when none fit. Nothing here
        // sends an error itself.
        emitter.onComplete()
    }
}
