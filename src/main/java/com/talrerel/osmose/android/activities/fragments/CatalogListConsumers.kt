/*
 * RxJava callbacks that feed one catalog subscription into CatalogListFragment's adapter: each
 * emitted catalog is appended, an error is reported silently, and completion refreshes the list.
 * Each reaches the adapter through the fragment when it is called, so a fragment without an
 * adapter drops the event.
 */
package com.talrerel.osmose.android.activities.fragments

import app.base.shared.model.logic.errors.ErrorEvent
import app.cart.adapter.CatalogSectionAdapter
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** Adds each catalog read to the list. */
internal class CatalogNextConsumer(private val fragment: CatalogListFragment) : Consumer<Catalog> {
    override fun accept(catalog: Catalog) {
        val adapter = fragment.adapter ?: return
        // Builds a new list of the current items plus one, so the adapter always receives a whole
        // list and items keep their arrival order.
        adapter.updateItems(adapter.currentItems + CatalogSectionAdapter.CatalogItem(adapter, catalog))
    }
}

/** A catalog list that can't be read is logged; the list stays as it is. */
internal class CatalogErrorConsumer(private val fragment: CatalogListFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable) = ErrorEvent(ErrorEvent.ErrorLevel.SILENT, error, "catalogs").report()
}

/** Once every catalog is in, the list shows its empty view if there was none. */
internal class CatalogCompleteAction(private val fragment: CatalogListFragment) : Action {
    override fun run() {
        fragment.adapter?.let { it.updateItems(it.currentItems) }
    }
}
