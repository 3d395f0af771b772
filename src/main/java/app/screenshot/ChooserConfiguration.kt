/*
 * Data model for the part chooser: modes, tabs (options) grouped into sections on a target part,
 * categories of items, and the groups and pages that display them. Pages and categories built for
 * the shades stage carry their sections instead of the regular option data. Items and targets
 * define value equality, so equal instances compare and hash alike. An item's shade category is
 * looked up in the cache each time it is read.
 */
package app.screenshot

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.DressingTheme
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.database.CacheHolder
import app.cache.manager.CacheManager

/** What the part chooser shows: its modes, their tabs and the target it was opened on. */
class ChooserConfiguration {

    /** The chooser controllers, one a tab kind; the controllers call it their ChooserType. */
    enum class Mode { ACCESSORIES, SHADES, THEMES }

    /** A mode's content: its tab title. */
    class ModeConfiguration(val mode: Mode, val title: String?)

    /** One option of a target's section: a tab of the shades (its [id] keys its categories). */
    class ChooserOption(val id: Long, val title: String?, val isSearchable: Boolean = false)

    /** What a controller offers on its target: its options (tabs) and the target itself. */
    class ChooserSection(
        val target: ChooserTarget,
        val options: List<ChooserOption>,
        val title: String? = null,
        val instances: List<PartInstance> = emptyList(),
        val shadeSection: Long? = null
    )

    /** A category of items under an [option] of the section. */
    class ChooserCategory(val option: ChooserOption?, val title: String?, val items: List<PartChooserItem>) {
        /** The shades' stage's category: its [groups]' items, with the [sections] of their parts. */
        constructor(groups: List<ChooserGroup>, sections: List<ChooserSection>) : this(null, null, groups.flatMap { it.items }) {
            // Groups of 2 and 3 items give one category of 5. With no option, getGroup then
            // returns a group only for a null section id.
            this.sections = sections
        }

        /**
         * Stays empty for categories built by the primary constructor.
         */
        var sections: List<ChooserSection> = emptyList()
            private set

        /** Its items as a group of the section [sectionId]; null when it belongs to another section. */
        fun getGroup(sectionId: Long?): ChooserGroup? =
            if (sectionId == null || sectionId == option?.id) ChooserGroup(this, items) else null
    }

    /** The items of a category that a page shows. */
    class ChooserGroup(val category: ChooserCategory, val items: List<PartChooserItem>) {
        /** The group of a section's first loaded [item] on a [page]. */
        constructor(page: ChooserPage, section: ChooserSection?, item: PartChooserItem) :
            this(ChooserCategory(section?.options?.firstOrNull(), section?.title, listOf(item)), listOf(item))
    }

    /** An item of a category: a [part] (an accessory or a shade) or a [theme], offered under the option [sectionId]. */
    class ChooserItem(private val part: BasePart?, private val theme: DressingTheme?, val sectionId: Long) : PartChooserItem {
        /**
         * An item with neither a part nor a theme counts as a LOCATION.
         */
        override fun type() = if (part != null) PartChooserItem.Type.PART else if (theme != null) PartChooserItem.Type.THEME else PartChooserItem.Type.LOCATION

        /**
         * Throws on an item with no part, so type() tells which accessor can be used.
         */
        override fun part(): BasePart = part!!

        override fun theme(): DressingTheme = theme!!

        /** The category of its shade, when it is one that has a category. */
        val shadeCategory: ShadeCategory?
            get() = (part as? Shade)?.categoryId()?.let { id ->
                CacheHolder.instance!!.cacheManager.get(CacheManager.CacheType.SHADE_CATEGORIES).rows("_id = ?", id).firstOrNull()?.let(::ShadeCategory)
            }

        /**
         * The same part under two section ids makes two distinct items.
         */
        override fun equals(other: Any?) =
            other is ChooserItem && other.part == part && other.theme == theme && other.sectionId == sectionId

        /**
         * Hashes the part, else the theme. With neither, Kotlin's null hash of 0 leaves only the
         * section id.
         */
        override fun hashCode() = (part ?: theme).hashCode() * 31 + sectionId.hashCode()
    }

    /** A category as the user opens it in the chooser's navigation. */
    class ChooserCategoryEntry(val category: ChooserCategory)

    /** A loaded page of a controller: its categories. */
    class ChooserPage(val type: Mode, val categories: List<ChooserCategory>, val name: String?) {
        /** The shades' stage's page: its [sections], and whether parts were still downloading ([partLoadingInfo]); [state] is given as null. */
        constructor(type: Mode, sections: List<ChooserSection>, name: String?, partLoadingInfo: Boolean, state: Any?) : this(type, emptyList(), name) {
            // A shades-stage page has no categories of its own, only sections.
            this.sections = sections
            this.partLoadingInfo = partLoadingInfo
        }

        var sections: List<ChooserSection> = emptyList()
            private set
        var partLoadingInfo = false
            private set
    }

    /** The chooser's display and the part that it targets. */
    class Setup(val display: Display, val target: ChooserTarget?) {
        /** Ordinals are read as numbers: 0 accessories, 1 and 2 shades, 3 themes, 4 accessories then shades. */
        enum class Display { ACCESSORIES, SHADES, TARGET_SHADES, THEMES, BOTH }
    }

    /**
     * The part whose accessories, shades or theme are chosen: the part [partId] on its parent
     * instance [parentId], in the configuration [configurationId]; [part] is its object.
     */
    class ChooserTarget(
        val partId: Long,
        val parentId: Long?,
        val configurationId: Long = parentId ?: partId,
        val type: Type = Type.CONFIGURATION,
        val part: Modifiable? = null
    ) {
        enum class Type { CONFIGURATION, ACCESSORY, STRUCTURE }

        /**
         * Type and the part object play no role in equality. configurationId defaults to parentId
         * when given, else to partId, so ChooserTarget(5, null) has configuration 5 and
         * ChooserTarget(5, 7) has 7.
         */
        override fun equals(other: Any?) = other is ChooserTarget && other.partId == partId &&
            other.parentId == parentId && other.configurationId == configurationId

        /**
         * Leaves out configurationId, yet equal targets still hash alike. For example, part 5 on
         * parent 7 hashes as 5*31+7 = 162.
         */
        override fun hashCode() = (partId * 31 + (parentId ?: 0L)).hashCode()
    }
}
