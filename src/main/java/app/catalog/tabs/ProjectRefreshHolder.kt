package app.catalog.tabs

/** The controller whose project a [ProjectLoader] deletes. */
class ProjectRefreshHolder(val outer: ProjectController)
