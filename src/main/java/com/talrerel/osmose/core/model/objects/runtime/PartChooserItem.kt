package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks

/**
 * An entry of the part chooser of the 3D view. Callers tell kinds apart by ordinal: item type 2 is
 * a part and 3 a theme; part type 1 is an accessory and 2 a shade.
 */
interface PartChooserItem {
    fun type(): Enum<*>?
    fun part(): Part
    fun theme(): Theme

    interface Part {
        fun partType(): Enum<*>?
        fun id(): Long
        fun reference(): String
        fun name(): String
        fun family(): String?
    }

    interface Theme {
        fun id(): Long
        fun reference(): String?
        fun name(): String
        fun family(): String?
        fun links(): List<BaseThemeLinks>
    }
}
