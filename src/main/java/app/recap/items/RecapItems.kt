package app.recap.items

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView

/** The rows of the recap list across projects (RecapRefresher): per project a title row, */
class ProjectTitleItem(val project: Project)

/** a summary row when it has more than one item (their count and price), */
class ProjectSummaryItem(val project: Project, val productCount: Int, val price: String?)

/** one row per recap view, */
class RecapItem(val view: ProjectRecapView)

/** then a footer row. */
class ProjectFooterItem(val project: Project)
