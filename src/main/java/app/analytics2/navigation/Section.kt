package app.analytics2.navigation

/** The sections of the configurator's screen that the app shows: PROJECTS, the project menu. */
enum class Section { PROJECTS }
