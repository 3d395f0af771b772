/*
 * Collects each emitted recap view into the holder's list, which RecapRefresher reads to build the
 * items.
 */
package app.catalog.tabs

import app.catalog.tabs.ChooserHolder.ProjectsRefreshAction
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import io.reactivex.rxjava3.functions.Consumer

class RecapViewAdder(
    private val holder: ProjectsRefreshAction
) : Consumer<ProjectRecapView> {
    override fun accept(view: ProjectRecapView) {
        holder.recapViews.add(view)
    }
}
