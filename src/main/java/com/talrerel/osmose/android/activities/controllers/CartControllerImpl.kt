/*
 * Turns the entries of CartStore into the rows of the cart screen and rebuilds them whenever the
 * store reports a change, telling every registered CartView before and after. The store listener
 * is added by initialize and removed when the last view unregisters. register schedules the first
 * load. Row clicks and edits write to CartStore, whose listener then calls reload. Totals and the
 * products given to the sender are computed from the store on each call, not from the cached rows.
 */
package com.talrerel.osmose.android.activities.controllers

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.cart.CartStore
import app.cart.content.CartContent
import app.cart.content.ConfigurationContent
import app.cart.content.ProjectContent
import app.client.main.android.contracts.controllers.SenderController
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.activities.cart.CartView
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationView
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.core.presentation.registry.Presenters
import core.datalayer.DataCache
import java.math.BigDecimal

/**
 * The cart of the screen (key CART_IN_ACTIVITY): it reads the cart store into rows, a project's
 * configurations framed together, follows the store's changes, and hands the products to the sender.
 */
class CartControllerImpl(private val activity: Activity) : CartController {
    /**
     * Kept in registration order without duplicates. reload notifies a copy, so a callback may add
     * or remove views meanwhile.
     */
    private val views = LinkedHashSet<CartView>()
    private var initialized = false
    private var entries: List<CartContent> = emptyList()
    /**
     * One lambda kept in a field, so removeListener receives the same object that addListener was
     * given.
     */
    private val onStoreChanged: () -> Unit = { reload() }

    override fun isInitialized() = initialized

    override fun initialize(openingMode: BaseFragment.OpeningMode) {
        CartStore.addListener(onStoreChanged)
        initialized = true
    }

    /** [view] shows the cart from now on; it is filled once the screen has made its rows. */
    override fun register(view: CartView) {
        views.add(view)
        // Posted to the main looper so the load runs after the current work. The membership check
        // skips it if the view unregistered before the post ran.
        Handler(Looper.getMainLooper()).post { if (view in views) reload() }
    }

    override fun unregister(view: CartView) {
        views.remove(view)
        // Once no view is left, the listener is dropped and initialized goes back to false, so the
        // next screen must call initialize again.
        if (views.isEmpty()) CartStore.removeListener(onStoreChanged).also { initialized = false }
    }

    override fun reload() {
        views.toList().forEach { it.onCartLoading() }
        val lines = CartStore.entries()
        entries = lines.mapIndexed { index, entry ->
            val configuration = entry.configuration
            if (configuration == null) {
                // A whole-project row is priced with each basic configuration at quantity 1,
                // whatever the entry's quantity.
                ProjectContent(entry, price(entry.project.basicConfigurations().map { ProjectRecapView(it, 1, entry.project) }))
            } else {
                // Configurations of the same project in a row are framed together: the last one closes the frame.
                val sameProject = { other: CartStore.Entry? -> other?.configuration != null && other.project.id() == entry.project.id() && entry.project.id() != 0L }
                // Example: entries A1, A2, A3 of project 5, then B of project 6. A1 and A2 have an
                // A after them and are INSIDE, A3 has one only before it and is LAST, and B is
                // ALONE. A project with id 0 never matches, and a whole-project neighbour has no
                // configuration, so both break a frame.
                val position = when {
                    !sameProject(lines.getOrNull(index - 1)) && !sameProject(lines.getOrNull(index + 1)) -> ConfigurationView.ProjectPosition.ALONE
                    sameProject(lines.getOrNull(index + 1)) -> ConfigurationView.ProjectPosition.INSIDE
                    else -> ConfigurationView.ProjectPosition.LAST
                }
                ConfigurationContent(entry, ConfigurationView(configuration, entry.quantity, position, activity.getString(R.string.shades), activity.getString(R.string.chooser_accessories)))
            }
        }
        // Views hear onCartUpdated only after entries is replaced, so getEntries already returns
        // the new rows.
        views.toList().forEach { it.onCartUpdated() }
    }

    override fun getEntries(): List<CartContent> = entries

    override fun getTotals(): Pair<String?, String?> {
        // Both strings are null for an empty cart, a first product without a catalog, or no
        // product that displays its price. Example: two chairs at 120 with an ecotax of 2 give 240
        // and 4, each formatted with the first product's catalog.
        val products = recapViews()
        val catalog = products.firstOrNull()?.configuration?.furniture()?.catalog() ?: return Pair(null, null)
        if (products.none { it.configuration.displayPrice() }) return Pair(null, null)
        val ecotax = products.fold(BigDecimal.ZERO) { sum, it -> sum.add(it.totalEcotax()) }
        return Pair(price(products), PriceUtils.ecotaxAsString(catalog, ecotax))
    }

    private fun price(products: List<ProjectRecapView>): String? {
        // Sums every product's totalPrice. No products gives null.
        val catalog = products.firstOrNull()?.configuration?.furniture()?.catalog() ?: return null
        return PriceUtils.priceAsString(catalog, products.fold(BigDecimal.ZERO) { sum, it -> sum.add(it.totalPrice()) })
    }

    /** The products of the cart as the sender takes them: a whole project gives each of its products once. */
    private fun recapViews(): List<ProjectRecapView> = CartStore.entries().flatMap { entry ->
        entry.configuration?.let { listOf(ProjectRecapView(it, entry.quantity, entry.project)) }
            ?: entry.project.basicConfigurations().map { ProjectRecapView(it, entry.quantity, entry.project) }
    }

    /**
     * The store change triggers the listener, which reloads the rows.
     */
    override fun onBundleLongClicked(item: ProjectContent, datum: Int) = CartStore.remove(item.entry)

    override fun onBundleClicked(item: ProjectContent, datum: Int) = open(item.project(), null)

    override fun onProductRemoved(item: ConfigurationContent, datum: Int) = CartStore.remove(item.entry)

    override fun onProductClicked(item: ConfigurationContent, datum: Int) = open(item.entry.project, item.configurationView().configuration)

    /** The row's variant list chose another variant (the view's first variant is the one shown). */
    override fun onProductLongClicked(item: ConfigurationContent, datum: Int) {
        // datum 1 picks variants[0]. A datum of 0 or past the list gives null and leaves the cart
        // unchanged.
        val chosen = item.configurationView().configuration.variants.getOrNull(datum - 1) ?: return
        CartStore.replace(item.entry, chosen)
    }

    /**
     * The quantity is read from the row's view; datum is not used.
     */
    override fun onProductQuantityChanged(item: ConfigurationContent, datum: Int) =
        CartStore.setQuantity(item.entry, item.configurationView().quantity)

    override fun emptyCart() = CartStore.clear()

    override fun sendCart(sender: SenderController) = sender.sendCart(recapViews(), {}, {})

    /** Hands the project (or the product of the configuration to show) to the 3D configurator. */
    private fun open(project: Project, configuration: com.talrerel.osmose.core.model.objects.runtime.Configuration?) {
        // A whole project becomes the current project before the launch. A single configuration
        // only passes its furniture to the FURNITURE load.
        if (configuration == null) Presenters.project().openProject(project)
        ProjectLauncher.launch(ProjectRequest().apply {
            loadType = if (configuration != null) ProjectRequest.LoadType.FURNITURE else ProjectRequest.LoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
            furniture = configuration?.furniture()
        })
    }
}
