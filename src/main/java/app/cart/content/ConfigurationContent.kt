/*
 * Pairs a cart entry with the ConfigurationView it is shown with; configurationView returns that
 * view unchanged, and the row type is CONFIG.
 */
package app.cart.content

import app.cart.CartStore
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationView

/** A configuration in the cart ([entry] of the cart store). */
class ConfigurationContent(val entry: CartStore.Entry, private val view: ConfigurationView) : CartContent() {
    fun configurationView(): ConfigurationView = view

    override fun type() = ItemType.CONFIG
}
