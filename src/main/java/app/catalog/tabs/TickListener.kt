/*
 * On each RxJava tick, calls onTick on every project listener reached through the loader's owner,
 * then passes the tick to AppController's handler while it is active.
 */
package app.catalog.tabs

import app.analytics2.AppController
import io.reactivex.rxjava3.functions.Consumer

private class TickListener(private val outer: ProjectsLoader) : Consumer<Long> {
    override fun accept(tick: Long) {
        outer.owner.outer.listeners.projects.forEach {
            it.onTick()
        }
        if (AppController.instance().isActive()) {
            AppController.instance().handler().onTick(tick)
        }
    }
}
