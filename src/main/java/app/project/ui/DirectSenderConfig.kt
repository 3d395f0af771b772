package app.project.ui

/** Whether the configurator sends a project directly, and how; read once from the resources. */
object DirectSenderConfig {
    var cachedMode: DirectSenderMode? = null

    /** ControlsMenu's name for [cachedMode]. */
    var mode: DirectSenderMode?
        get() = cachedMode
        set(value) {
            cachedMode = value
        }

    enum class DirectSenderMode { ENABLED, LINK, DISABLED }
}
