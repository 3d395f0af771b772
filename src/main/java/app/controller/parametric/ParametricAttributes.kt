/*
 * Keeps decimal dimensions keyed by Key.Dimension and integer counts keyed by Key.Kind, plus the
 * product type. Setting null removes an entry, so get and find return null both for keys never set
 * and for cleared ones. Binding a different catalog item wipes the maps and the type.
 */
package app.controller.parametric

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import java.math.BigDecimal

/**
 * What the parametric sizing screens have chosen so far: the niche's dimensions, in millimetres,
 * the door count and width, and the kind of product they size. The catalog controller keeps one
 * for its screens.
 */
class ParametricAttributes {
    class Key {
        enum class Dimension { WIDTH, HEIGHT, DEPTH }

        enum class Kind { ITEM_COUNT, ITEM_WIDTH }
    }

    private val dimensions = HashMap<Key.Dimension, BigDecimal>()
    private val counts = HashMap<Key.Kind, Int>()
    private var item: CatalogItem? = null

    var type: ParametricType? = null

    fun get(key: Key.Dimension): BigDecimal? = dimensions[key]

    fun set(key: Key.Dimension, value: BigDecimal?) {
        if (value == null) dimensions.remove(key) else dimensions[key] = value
    }

    fun find(key: Key.Kind): Int? = counts[key]

    fun put(key: Key.Kind, value: Int?) {
        if (value == null) counts.remove(key) else counts[key] = value
    }

    /** The values are those of [item] from now on: the ones chosen for another item are dropped. */
    fun bind(item: CatalogItem) {
        // Items are compared with equals, so binding the same item again keeps every value. The
        // first bind clears maps that are still empty.
        if (item != this.item) {
            dimensions.clear()
            counts.clear()
            type = null
        }
        this.item = item
    }
}
