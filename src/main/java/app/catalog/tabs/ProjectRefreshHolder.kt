package app.catalog.tabs

/** The controller whose project a [ProjectLoader] deletes, or whose list a [ProjectsLoader] loads. */
class ProjectRefreshHolder(val outer: ProjectController)
