package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/** The rows of a configuration's recap, in this order: the lists match them by ordinal (0, 3, 4, 6, 7). */
enum class ConfigurationViewType {
    FURNITURE,
    STRUCTURE_HEADER,
    STRUCTURE,
    SHADE_HEADER,
    SHADE,
    ACCESSORY_HEADER_SPACE,
    ACCESSORY_HEADER,
    ACCESSORY,
}
