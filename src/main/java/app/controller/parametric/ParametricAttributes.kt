package app.controller.parametric

import java.math.BigDecimal

/**
 * What the parametric sizing screens have chosen so far: the niche's dimensions, in millimetres,
 * and the door count and width. The catalog controller keeps one for its screens.
 */
class ParametricAttributes {
    class Key {
        enum class Dimension { WIDTH, HEIGHT, DEPTH }

        enum class Kind { ITEM_COUNT, ITEM_WIDTH }
    }

    private val dimensions = HashMap<Key.Dimension, BigDecimal>()
    private val counts = HashMap<Key.Kind, Int>()

    fun get(key: Key.Dimension): BigDecimal? = dimensions[key]

    fun set(key: Key.Dimension, value: BigDecimal?) {
        if (value == null) dimensions.remove(key) else dimensions[key] = value
    }

    fun find(key: Key.Kind): Int? = counts[key]

    fun put(key: Key.Kind, value: Int?) {
        if (value == null) counts.remove(key) else counts[key] = value
    }
}
