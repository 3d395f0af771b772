/*
 * The two-state answer of ControllerInterface.shadeConfigFor for a dressing theme.
 */
package com.talrerel.osmose.core.model.enums.furniture

/** How the shades of a dressing theme are set up. */
enum class ShadeConfig {
    NO_CONFIG,
    CONFIGURABLE,
}
