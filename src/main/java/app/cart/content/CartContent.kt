/*
 * Subclasses supply only type(). Being Serializable, a row can go through Java serialization only
 * if every field of its subclass can as well.
 */
package app.cart.content

/** A row of the cart: a configuration, a project, or a separator. [flag] keeps a row expanded. */
abstract class CartContent : Comparable<CartContent>, java.io.Serializable {
    /** The order matters: the cart's rows read the type by ordinal. */
    enum class ItemType { CONFIG, PROJECT, SEPARATOR, SEPARATOR_BIG }

    var flag = false

    abstract fun type(): ItemType

    /** Rows keep the order the cart gives them. */
    override fun compareTo(other: CartContent): Int = 0
}
