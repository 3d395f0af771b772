/*
 * Lists catalogs in a vertical, spaced recycler and sends a tapped catalog to a CatalogController.
 * The controller is looked up in onAttach under targetedController, the adapter is created in
 * onCreate and attached to the recycler in onCreateView. refresh loads catalogs only while the
 * adapter is empty. It streams them from a CatalogsSource on a computation thread and delivers
 * them on the main thread to the next, error and complete handlers, run through stateTracker under
 * CatalogRequest.CATALOG.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.cart.adapter.CatalogSectionAdapter
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.listeners.CatalogListener
import com.talrerel.osmose.android.poldem.noeme.R
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import app.analytics2.RefreshTarget
import core.datalayer.DataLayer
import com.talrerel.osmose.core.data.sources.CatalogsSource
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CatalogListFragment : BaseFragment<CatalogListFragment.CatalogViewHolder>(), CatalogListener {
  class CatalogViewHolder(root: View) : ScreenBase(root) {
    val recyclerView: RecyclerView by lazy { findView(R.id.recycler) as RecyclerView }
  }

  var catalogController: CatalogController? = null
  var adapter: CatalogSectionAdapter? = null

  override fun createViewHolder(root: View) = CatalogViewHolder(root)

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // targetedController must be set before attach, because the !! throws otherwise.
    catalogController = controllerProvider!!.getController(targetedController!!) as CatalogController
    if (catalogController == null) {
      throw ClassCastException("${requireActivity().localClassName} must implement CatalogController")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The adapter must exist before onCreateView, which passes it to the recycler builder with !!.
    adapter = CatalogSectionAdapter(this)
    adapter!!.catalogListeners.add(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val v = inflateView(inflater, container, savedInstanceState, R.layout.basic_recycler)
    runWithViewContent {
      recyclerView
        .also {
          it.setHasFixedSize(true)
          val builder = RecyclerBuilder.createLinear(it, adapter!!, RecyclerView.VERTICAL)
          // Spacing between catalog rows comes from the catalog_recyclers_itemsmargin dimension,
          // converted to pixels.
          builder.addSpacing(
            resources
              .getDimensionPixelOffset(
                R.dimen.catalog_recyclers_itemsmargin,
              ),
          )
          addRecycler(builder)
        }
    }
    return v
  }

  override fun refresh(vararg refreshables: RefreshTarget) {
    if (BaseActivity.refreshRequired(null, false, *refreshables)) {
      // Loads only when the adapter has no items, so repeated refreshes leave a filled list as it
      // is.
      if (adapter!!.itemCount <= 0) {
        val catalogs = mutableListOf<Catalog>()

        stateTracker.execute(CatalogRequest.CATALOG) {
          val catalogAccess = DataLayer.catalogs()
          // BUFFER keeps every catalog emitted faster than the main thread consumes them, and the
          // source receives the controller's filter flag.
          Flowable.create<Catalog>(
            CatalogsSource(catalogAccess, catalogController!!.isCatalogFilterEnabled()),
            BackpressureStrategy.BUFFER,
          )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
              CatalogNextConsumer(this),
              CatalogErrorConsumer(this),
              CatalogCompleteAction(this),
            )
        }
      }
    }
  }

  override fun onDetach() {
    // Dropped on detach, so onCatalogClicked would throw if called after this.
    catalogController = null
    super.onDetach()
  }

  override fun onCatalogClicked(catalog: Catalog?, datum: Int) {
    // A null catalog is ignored and nothing is opened.
    catalog?.let { catalogController!!.openCatalog(it) }
  }

  /**
   * Key under which stateTracker runs the catalog load.
   */
  enum class CatalogRequest {
    CATALOG,
  }
}
