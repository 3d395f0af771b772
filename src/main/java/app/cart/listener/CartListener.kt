/*
 * Each call carries the row's content, whose entry identifies the CartStore line, and a position.
 * VariantChangeListener calls onVariantChanged with the chosen variant's index as the position.
 */
package app.cart.listener

import app.cart.content.ConfigurationContent
import app.cart.content.ProjectContent

/** What the cart's rows tell: a configuration removed, visualized, its quantity or variant changed; a project removed or opened. */
interface CartListener {
    fun onRemoveConfiguration(item: ConfigurationContent, position: Int)
    fun onVisualizeConfiguration(item: ConfigurationContent, position: Int)
    fun onQuantityChanged(item: ConfigurationContent, position: Int)
    fun onVariantChanged(item: ConfigurationContent, position: Int)
    fun onRemoveProject(item: ProjectContent, position: Int)
    fun onOpenProject(item: ProjectContent, position: Int)
}
