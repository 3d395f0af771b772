/*
 * Lists the recap row kinds. Their order fixes the ordinals, so reordering them changes which rows
 * the lists match.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/** The rows of a configuration's recap, in this order: the lists match them by ordinal (0, 3, 4, 6, 7). */
enum class ConfigurationViewType {
    Furniture,
    StructureHeader,
    Structure,
    Header,
    Part,
    Separator,
    AccessoriesHeader,
    Accessory,
}
