package com.talrerel.osmose.core.presentation.presenters.configurator.toolbox

/** The configurator's toolbox: what it shows, and whether the user keeps it off. */
class ToolboxState {
    enum class Mode { DEFAULT, NO_TOOLBOX }

    var mode = Mode.DEFAULT

    /** The target the toolbox shows; null while it is closed. */
    var target: ToolboxTarget? = null
}

/** What the toolbox shows: the parts, shades or themes of a configuration. */
class ToolboxTarget(val configurationId: Long, val kind: Kind) : java.io.Serializable {
    enum class Kind { ACCESSORIES, SHADES, THEMES }
}
