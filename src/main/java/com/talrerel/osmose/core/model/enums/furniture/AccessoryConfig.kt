/*
 * The two-state answer of ControllerInterface.accessoryConfigFor for an accessory.
 */
package com.talrerel.osmose.core.model.enums.furniture

/** How an accessory is set up in an assembly theme. */
enum class AccessoryConfig {
    NO_CONFIG,
    CONFIGURABLE,
}
