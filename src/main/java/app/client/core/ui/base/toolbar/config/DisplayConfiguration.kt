/*
 * Pairs a point-of-interest display mode with a toolbar display mode for the configurator.
 */
package app.client.core.ui.base.toolbar.config

/** How the configurator shows its points of interest and its 3D toolbar. */
class DisplayConfiguration(val poiMode: PoiDisplayMode, val mode: ToolbarDisplayMode) {

    /**
     * When only a toolbar mode is given, every point of interest is shown (ALL_POI).
     */
    constructor(mode: ToolbarDisplayMode) : this(PoiDisplayMode.ALL_POI, mode)

    enum class PoiDisplayMode {
        NO_UI,
        ONLY_ADD_POI,
        ALL_POI,
        ADD_AND_SHADE_POI,
    }

    enum class ToolbarDisplayMode {
        DEFAULT,
        NO_TOOLBAR,
        HORIZONTAL,
        VERTICAL,
        CIRCLE_ARC,
        ONLY_DELETE,
    }
}
