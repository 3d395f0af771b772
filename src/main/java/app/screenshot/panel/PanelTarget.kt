/*
 * Carries what the panel needs to open for a target; Type's two flags say which kinds of content
 * it offers.
 */
package app.screenshot.panel

/**
 * What the configuration panel shows: a [type] of content for the target [id], in the [category]
 * ids; [inAppPoi] when it comes from the in-app POI configuration, [configPoint] for a tapped configuration point.
 */
class PanelTarget(val type: Type, val id: Long, val category: List<Long>, val inAppPoi: Boolean, val configPoint: ConfigPointInfo?) {
    /**
     * For example, TARGET_CONFIG_POINT_SHADES offers shades without accessories, and
     * TARGET_CONFIG_POINT offers both.
     */
    enum class Type(val includeShades: Boolean, val includeAccessories: Boolean) {
        TARGET_CONFIG_POINT(true, true),
        TARGET_CONFIG_POINT_ACCESSORIES(false, true),
        TARGET_CONFIG_POINT_SHADES(true, false),
    }

    /** A configuration point's choice: its creation [mode], the part clicked, the parts offered and left out, and whether it is imposed. */
    class ConfigPointInfo(val mode: Int, val clickedPartId: Long, val availableParts: ArrayList<Long>, val excludedParts: ArrayList<String>, val forced: Boolean)
}
