/*
 * Tracks which chooser items are marked loaded, in a set where each item counts once, and the
 * groups last given for each page.
 */
package app.screenshot

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/** Loads a shades page: marks the items that it has loaded, and keeps each page's groups. */
class ChooserLoader {
    val loaded = HashSet<PartChooserItem>()
    val groups = HashMap<ChooserConfiguration.ChooserPage, List<ChooserConfiguration.ChooserGroup>>()

    fun cacheMark(items: List<PartChooserItem>, cached: Boolean) {
        if (cached) loaded += items else loaded -= items.toSet()
    }

    fun updateGroups(page: ChooserConfiguration.ChooserPage, groups: List<ChooserConfiguration.ChooserGroup>) {
        // Stores a copy, so later edits of the caller's list don't show here, and a page's earlier
        // groups are replaced.
        this.groups[page] = groups.toList()
    }

    /** A section as it was loaded, with its [items]. */
    class LoadedSection(val items: List<PartChooserItem>, val section: ChooserConfiguration.ChooserSection?)
}
