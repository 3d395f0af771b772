/*
 * When subscribed, counts the shades that the repository finds for a configuration and output, and
 * emits that count as one Long.
 */
package com.talrerel.osmose.core.search.shades

import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits how many shades [output] finds for the [configuration]'s part [instance]. */
class ShadeCountQuery(
    private val repository: Services.Shades,
    private val configuration: Configuration,
    private val output: ShadeSearch.ShadeSearchOutput,
    private val instance: PartInstance
) : FlowableOnSubscribe<Long> {
    override fun subscribe(emitter: FlowableEmitter<Long>) {
        // Emits the size of the found list and then completes at once, on the subscribing thread.
        // Four shades found emit 4L and end the stream; none found emit 0L.
        emitter.onNext(repository.find(configuration, output).size.toLong())
        emitter.onComplete()
    }
}
