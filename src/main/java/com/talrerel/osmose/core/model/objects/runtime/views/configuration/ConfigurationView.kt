/*
 * Turns a configuration into the ordered rows of its recap, and keeps its quantity and its place
 * in the project list. The rows are built once, at construction. A furniture row comes first, then
 * a shade header with one row per shade, then an accessory header with one row per accessory; a
 * group is left out when it has no parts.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/**
 * A configuration as a list shows it: its rows (furniture, then its shades and its accessories under their headers), how
 * many of it the user wants, and where it stands in its project ([projectPosition]).
 */
class ConfigurationView(
    val configuration: Configuration,
    var quantity: Int,
    private val position: ProjectPosition = ProjectPosition.ALONE,
    shadeTitle: String = "",
    accessoryTitle: String = "",
) : java.io.Serializable {
    /** ALONE rounds all corners; FIRST and other rows sit inside a project's frame. */
    enum class ProjectPosition { ALONE, LAST, INSIDE }

    /**
     * Built only at construction, so shades or accessories added to the configuration later do not
     * show until a new view is made.
     */
    val items: List<ConfigurationViewItem> = ArrayList<ConfigurationViewItem>().apply {
        add(ConfigurationViewFurniture(configuration))
        if (configuration.shades().isNotEmpty()) {
            add(ConfigurationViewShadeHeader(shadeTitle))
            // Shade rows follow the iteration order of the shades map's values.
            configuration.shades().values.forEach { add(ConfigurationViewPart(ConfigurationViewType.Part, it)) }
        }
        if (configuration.accessories.isNotEmpty()) {
            add(ConfigurationViewAccessoryHeader(accessoryTitle))
            configuration.accessories.forEach { add(ConfigurationViewPart(ConfigurationViewType.Accessory, it)) }
        }
    }

    /**
     * Null when the furniture has no main photo or that photo has no url.
     */
    fun mainPhoto(): String? = configuration.furniture().mainPhoto?.url()

    fun projectPosition(): ProjectPosition = position
}
