package app.project.ui

/** Whether the configurator sends a project directly, and how; read once from the resources. */
object DirectSenderConfig {
    var cachedMode: DirectSenderMode? = null

    enum class DirectSenderMode { ENABLED, LINK, DISABLED }
}
