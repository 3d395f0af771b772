/*
 * Describes an entry of the 3D view's part chooser that stands for either a part or a theme. Both
 * nested interfaces extend Optionable, so asOptionable can turn any entry into a configuration
 * option. Which side is returned depends only on type().
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks

/**
 * An entry of the part chooser of the 3D view. Callers tell kinds apart by ordinal: item type 2 is
 * a part and 3 a theme; part type 1 is an accessory and 2 a shade.
 */
interface PartChooserItem {
    enum class Type { LOCATION, CATEGORY, PART, THEME }

    /**
     * Any value other than Type.THEME, null included, makes asOptionable return part(). The type's
     * ordinal decides how callers treat the entry.
     */
    fun type(): Enum<*>?
    fun part(): Part
    fun theme(): Theme

    interface Part : com.talrerel.osmose.core.model.interfaces.Optionable {
        /**
         * Typed Enum<*>?, so implementers pick their own enum; callers match its ordinal, 1 for an
         * accessory and 2 for a shade.
         */
        fun partType(): Enum<*>?
        fun id(): Long
        fun reference(): String
        fun name(): String
        fun family(): String?

        /** Its name as a chosen item's title shows it. */
        fun nameWithCategories(): String = name()
    }

    interface Theme : com.talrerel.osmose.core.model.interfaces.Optionable {
        fun id(): Long
        fun reference(): String?
        fun name(): String
        fun family(): String?
        fun links(): List<BaseThemeLinks>
    }

    /** The object that the chooser's selected options are made of: the item's part or theme. */
    fun asOptionable(): com.talrerel.osmose.core.model.interfaces.Optionable? = if (type() == Type.THEME) theme() else part()
}
