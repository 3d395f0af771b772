/*
 * When the recap stream completes, rebuilds the flat item list from the collected recap views,
 * grouped by project: a title, an optional summary, one item per recap, then a footer. Listeners
 * are told the recaps changed even when the controller is not started and the list was left as it
 * was.
 */
package app.catalog.tabs

import app.catalog.tabs.ChooserHolder.ProjectsRefreshAction
import app.recap.items.ProjectFooterItem
import app.recap.items.ProjectSummaryItem
import app.recap.items.ProjectTitleItem
import app.recap.items.RecapItem
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl.ProjectItems as RecapViewsByProject
import core.app.Core
import io.reactivex.rxjava3.functions.Action

class RecapRefresher(private val holder: ProjectsRefreshAction) : Action {
    override fun run() {
        if (holder.outer.started) {
            // Cleared first so a rebuild never appends to the previous list.
            holder.outer.items.clear()
            for (project: RecapViewsByProject in Core.projectRecaps().groupByProject(holder.recapViews)) {
                // Add title item for each project
                holder.outer.items.add(ProjectTitleItem(project.project()))
                // The summary is added only when hasMultipleItems is true; such a project with two
                // recaps gives five rows: title, summary, two items, footer.
                if (project.hasMultipleItems()) {
                    holder.outer.items.add(
                        ProjectSummaryItem(
                            project.project(),
                            project.productCount(),
                            project.productsPriceAsString()
                        )
                    )
                }
                for (recapProject: ProjectRecapView in project.items()) {
                    // Add each recap item for each project
                    holder.outer.items.add(RecapItem(recapProject))
                }
                // Add footer for each project
                holder.outer.items.add(ProjectFooterItem(project.project()))
            }
        }
        holder.outer.projects.listeners.forEach { listener -> listener.onRecapsChanged() }
    }
}
