/*
 * Holds the toolbox's open target and its mode as plain mutable state for the configurator's
 * Toolbox. A target names a configuration by id, a kind and an optional configurable part, and is
 * Serializable.
 */
package com.talrerel.osmose.core.presentation.presenters.configurator.toolbox

import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

/** The configurator's toolbox: what it shows, and whether the user keeps it off. */
class ToolboxState {
    enum class Mode { DEFAULT, NO_TOOLBOX }

    var mode = Mode.DEFAULT

    /** The target the toolbox shows; null while it is closed. */
    var target: ToolboxTarget? = null
}

/**
 * What the toolbox shows: the parts, shades or themes of a configuration. The part chooser reads it
 * as ConfigurationToolboxTarget; a reusable target opens in the chooser already shown.
 */
class ToolboxTarget(
    val configurationId: Long,
    val kind: Kind,
    val configurableTarget: ConfigurableTarget<*>? = null,
    val isReusable: Boolean = true
) : java.io.Serializable {
    /**
     * Both flags default to false: only ACCESSORIES includes accessories and only
     * TARGET_SHADES_IN_APP_CONFIG uses the in-app configuration, while SHADES and THEMES set
     * neither.
     */
    enum class Kind(val usesInAppConfig: Boolean = false, val includeAccessories: Boolean = false) {
        ACCESSORIES(includeAccessories = true), SHADES, THEMES, TARGET_SHADES_IN_APP_CONFIG(usesInAppConfig = true)
    }
}
