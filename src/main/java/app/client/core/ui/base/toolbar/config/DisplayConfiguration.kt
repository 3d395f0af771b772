package app.client.core.ui.base.toolbar.config

/** How the configurator shows its 3D toolbar. */
class DisplayConfiguration(val mode: ToolbarDisplayMode) {

    enum class ToolbarDisplayMode {
        DEFAULT,
        NO_TOOLBAR,
    }
}
