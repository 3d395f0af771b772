package core.screen

/** The values of the configurator's screens that survive a recreation of the activity. */
enum class ScreenVariable {
    /** The open project, with its configurations and selection. */
    PROJECT_STATE,
}
