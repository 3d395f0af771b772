/*
 * The project and its count of basic configurations are read through the entry on each call. The
 * total is passed in ready-made as a string, which may be null.
 */
package app.cart.content

import app.cart.CartStore
import com.talrerel.osmose.core.model.objects.runtime.Project

/** A whole project in the cart ([entry] of the cart store), with its total and product count. */
class ProjectContent(val entry: CartStore.Entry, val totalPrice: String?) : CartContent() {
    fun project(): Project = entry.project

    val configurationCount: Int get() = entry.project.basicConfigurations().size

    override fun type() = ItemType.PROJECT
}
