/*
 * Wraps the backend rows of the parts a configuration shows in 3D: structures, accessories and
 * shades, plus dressing themes. Each class reads its columns on demand through ServerObject's
 * typed getters, with defaults where a value is missing. A part's placement goes from relationship
 * to location to anchor, and the anchor's name is what the 3D scene uses. A furniture's own body
 * is built as an accessory anchored at the root of its instance.
 */
package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import core.datalayer.DataCache

/**
 * A part that a configuration shows in 3D: an accessory or a shade, placed at a location of its
 * parent (the configuration's instance, or another part). Callers tell kinds apart by ordinal:
 * 1 is an accessory and 2 a shade.
 */
abstract class BasePart(row: Map<String, Any?>) : ServerObject(row), PartChooserItem.Part, Modifiable {

    /**
     * The ordinals follow this order: STRUCTURE 0, ACCESSORY 1, SHADE 2.
     */
    enum class PartType { STRUCTURE, ACCESSORY, SHADE }

    abstract override fun partType(): PartType

    /**
     * A missing name or reference gives empty text, while a missing family stays null.
     */
    override fun name(): String = string("name").orEmpty()

    override fun reference(): String = string("reference").orEmpty()

    override fun family(): String? = string("family")

    /** What it adds to its configuration's price; 0 when the data gives none. */
    fun price(): Double = double("price") ?: 0.0

    /** The floor it covers, in square metres (a tile's); null when it isn't one. */
    fun surface(): java.math.BigDecimal? = double("surface")?.let { java.math.BigDecimal.valueOf(it) }

    /**
     * A true shade_opacity makes opacity activable, and anything else gives NONE; rotation works
     * the same way.
     */
    fun shadeOpacityStyle(): ShadeOpacityStyle = if (bool("shade_opacity")) ShadeOpacityStyle.ACTIVABLE else ShadeOpacityStyle.NONE

    fun shadeRotationStyle(): ShadeRotationStyle = if (bool("shade_rotation")) ShadeRotationStyle.ACTIVABLE else ShadeRotationStyle.NONE

    fun photo(): Photo? = photoOf("photo_id")

    /** The document of its 3D model, if it has one. */
    fun model(): Document? = long("model_id")?.let { DataCache.instance.getDocuments().byId(it) }

    /**
     * A missing parent reads as 0 and a missing anchor as the root. For example, parent_id 12 with
     * no anchor places the part at "root" of instance 12.
     */
    fun relationship(): Relationship = Relationship(Location(long("parent_id") ?: 0L, string("anchor") ?: Anchor.ROOT))

    /**
     * A new Relationship is built on each call of relationship().
     */
    class Relationship(private val location: Location) : java.io.Serializable {
        fun location(): Location = location
    }

    /** Where the part sits: on the instance [parentId], at the anchor [anchorName]. */
    class Location(val parentId: Long, private val anchorName: String) : java.io.Serializable {
        fun firstTargetAsAnchor(): Anchor = Anchor(anchorName)
    }

    class Anchor(private val name: String) {
        /** The name the scene knows the anchor by. */
        fun targetFor3D(): String = name

        companion object {
            /**
             * The anchor of a part that sits at its parent's root; bodyOf uses it for a
             * furniture's body.
             */
            const val ROOT = "root"
        }
    }
}

/** An accessory: a part with its own 3D model. */
class Accessory(row: Map<String, Any?>) : BasePart(row) {
    override fun partType() = PartType.ACCESSORY

    /** Whether shades can be chosen for it. */
    fun hasShades(): Boolean = bool("has_shades")

    /**
     * bodyOf builds a row with the furniture's id, name and model id, hung at the root of the
     * given instance, so the body is placed like any accessory. A furniture without a model gives
     * a null model_id.
     */
    companion object {
        /** The body of a furniture in a configuration: the accessory that carries its own model. */
        @JvmStatic
        fun bodyOf(furniture: Furniture, instanceId: Long): Accessory = Accessory(
            mapOf("_id" to furniture.id(), "name" to furniture.name(), "model_id" to furniture.model()?.id(),
                "parent_id" to instanceId, "anchor" to Anchor.ROOT)
        )
    }
}

/** A shade: a finish applied to the parts of its location. */
class Shade(row: Map<String, Any?>) : BasePart(row) {
    override fun partType() = PartType.SHADE

    /** Its shade category, the tag that the shades' search filters on. */
    fun categoryId(): Long? = long("category_id")
}

/** A structure: a part of a furniture's frame, on which accessories and shades are chosen. */
class Structure(row: Map<String, Any?>) : BasePart(row) {
    override fun partType() = PartType.STRUCTURE
}

/** A dressing theme: the set of shades that a section of a furniture takes. */
class DressingTheme(row: Map<String, Any?>) : ServerObject(row), com.talrerel.osmose.core.model.objects.runtime.PartChooserItem.Theme {
    override fun reference(): String? = string("reference")
    override fun name(): String = string("name").orEmpty()
    override fun family(): String? = string("family")
    /**
     * Always empty, so a theme exposes no links to its items.
     */
    override fun links(): List<BaseThemeLinks> = emptyList()
}
