/*
 * Turns a ContentHolder's loaded flag into a () -> Boolean check, the type ScrollRunnable takes
 * for isViewLoaded.
 */
package app.project.ui

import app.ui.showcase.ContentHolder

/** True while the screen's view is loaded, so that work posted for it may still run. */
class ItemVisibilityChecker(private val holder: ContentHolder<*>) : () -> Boolean {
    override fun invoke(): Boolean = holder.loaded
}
