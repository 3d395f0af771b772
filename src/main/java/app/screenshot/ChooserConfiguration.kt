package app.screenshot

/** What the part chooser shows: its modes, their tabs and the target it was opened on. */
class ChooserConfiguration {

    /** The chooser controllers, one a tab kind. */
    enum class Mode { ACCESSORIES, SHADES, THEMES }

    /** A mode's content: its tab title. */
    class ModeConfiguration(val mode: Mode, val title: String?)

    /** One tab of a mode (the shades of one section). */
    class Entry(val sectionId: Long?, val title: String?)

    /** The chooser's display and the part that it targets. */
    class Setup(val display: Display, val target: ChooserTarget?) {
        /** Ordinals are read as numbers: 0 accessories, 1 and 2 shades, 3 themes, 4 accessories then shades. */
        enum class Display { ACCESSORIES, SHADES, TARGET_SHADES, THEMES, BOTH }
    }

    /** The part whose accessories or shades are chosen, on its parent instance. */
    class ChooserTarget(val partId: Long, val parentId: Long?)
}
