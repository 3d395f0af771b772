/*
 * Takes an error delivered to an RxJava consumer, casts it to Throwable, maps it with ErrorMapper
 * and shows it on the activity reached through the handler's holder chain.
 */
package app.catalog.tabs

import app.base.shared.android.errors.ErrorMapper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer as f

class ErrorConsumer<T : Any>(
    settings: Configuration?,
    private val handler: ProjectDeleteErrorHandler<*>,
    identifiers: Configuration?,
) : f<T> {
    override fun accept(value: T) {
        val throwable = value as Throwable
        val activity = handler.holder.holder.outer.activity!!
        activity.showError(ErrorMapper.map(throwable, activity))
    }
}
