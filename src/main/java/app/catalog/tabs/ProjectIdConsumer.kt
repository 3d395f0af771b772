/*
 * Passes each emitted id to the outer controller's updateSearchTitle.
 */
package app.catalog.tabs

import io.reactivex.rxjava3.functions.Consumer

class ProjectIdConsumer<T>(val holder: Holder) : Consumer<Long> {
    override fun accept(value: Long) {
        holder.outer.updateSearchTitle(value!!)
    }
}
