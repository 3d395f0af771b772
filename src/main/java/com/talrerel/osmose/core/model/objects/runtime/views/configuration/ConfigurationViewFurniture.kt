/*
 * Presents a configuration's furniture as its recap's first row. Name, reference, description,
 * photo and datasheet flag are read from the furniture on each call, and the price comes from the
 * configuration's prices. It also offers the configuration and its variants as choices.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/** The furniture row of a configuration's recap. */
class ConfigurationViewFurniture(val configuration: Configuration) : ConfigurationViewItem(ConfigurationViewType.Furniture) {
    /**
     * A getter, so each call reads the configuration's current furniture.
     */
    private val furniture get() = configuration.furniture()

    fun name(): String = furniture.name()

    val isDisplayable: Boolean get() = furniture.isDisplayable()

    /**
     * An empty reference counts as none; the reference itself is never null.
     */
    fun hasReference(): Boolean = furniture.reference().isNotEmpty()

    fun reference(usage: Usage): String = furniture.reference()

    /**
     * Both a null and an empty short description count as none.
     */
    fun hasDescription(): Boolean = !furniture.shortDescription().isNullOrEmpty()

    fun description(usage: Usage): String = furniture.shortDescription().orEmpty()

    fun hasVariants(): Boolean = configuration.variants.isNotEmpty()

    /** The variant shown (null: the configuration itself) and all the variants to choose among. */
    fun availableVariants(): Pair<FurnitureVariant?, List<FurnitureVariant>> {
        // The configuration comes first, then its variants in order; two variants give three
        // choices.
        val all = (listOf(configuration) + configuration.variants).map { FurnitureVariant(it) }
        // The list always holds the configuration, so first() cannot throw, and the shown choice
        // is the configuration's own.
        return Pair(all.first(), all)
    }

    /** Its price as a text; null when it has none. */
    fun price(): String? = configuration.prices().totalAsString()

    /**
     * Both checks go through the main photo's url.
     */
    fun hasPhoto(): Boolean = photo() != null

    fun photo(): String? = furniture.mainPhoto?.url()

    fun hasDatasheet(): Boolean = furniture.hasDatasheet()

    /** The configuration whose datasheet its link opens. */
    fun configurationForDatasheet(): Configuration = configuration
}
