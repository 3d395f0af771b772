/*
 * Being Serializable, a settings object carries both values with it. The defaults show prices and
 * allow only one furniture to be selected at a time. The two getter functions return the same
 * values as the properties.
 */
package app.core.settings

/** A project's display settings in the configurator: prices shown or hidden, several furnitures selectable at once. */
class ProjectSettings : java.io.Serializable {

    enum class PriceDisplay { DISPLAYED, HIDDEN }

    enum class MultiSelectionState { DISABLED, ENABLED }

    var priceDisplay = PriceDisplay.DISPLAYED

    var multiSelectionState = MultiSelectionState.DISABLED

    fun priceDisplay(): PriceDisplay = priceDisplay

    fun multiSelectionState(): MultiSelectionState = multiSelectionState
}
