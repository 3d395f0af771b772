/*
 * Callback that asks the owning recap section's listener to refresh its list.
 */
package app.cart.adapter

internal class ListRefreshAction(private val owner: RecapSection.RecapItem) : Function0<Unit?> {
    override fun invoke(): Unit {
        owner.recapSection.recapListener.refreshList()
    }
}
