/*
 * Collects one section's chooser items in insertion order; add appends to items.
 */
package app.partchooser

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/** The items of a location that the accessories' page shows together. */
class ChooserSection {
    val items = ArrayList<PartChooserItem>()

    fun add(item: PartChooserItem) {
        items += item
    }
}
