/*
 * Shows the cart as a vertical list with a total, an ecotax line, an indicative-price label and a
 * send button, and passes user actions on cart items to a CartController. onAttach fetches and
 * registers the cart and sender controllers. onCreate builds the adapter and subscribes to its
 * empty-state and item events. onCreateView binds the layout and wires the recycler to that
 * adapter, so onCreate must run before it. The controller calls back onCartLoading and
 * onCartUpdated, and the latter rebuilds the items from the controller's entries, hides the
 * loading overlay and redraws the totals.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.ScreenHelpers
import app.base.BaseActivity
import app.cart.adapter.CartAdapter
import com.talrerel.osmose.android.interfaces.activities.cart.CartView
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import app.client.main.android.contracts.controllers.SenderController
import app.cart.listener.CartListener as CartItemListener
import app.cart.content.ProjectContent as CartBundle
import app.cart.content.ConfigurationContent as CartProduct
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.ui.ActionLabels
import ui.recycler.BaseItemAdapter
import ui.recycler.RecyclerBuilder
import app.ui.showcase.AlphaFadeController
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.common.settings.AppSettings
import app.analytics2.RefreshTarget

class CartFragment : BaseFragment<CartFragment.CartViewHolder>(), CartView, CartItemListener, BaseItemAdapter.EmptyStateListener {
  /**
   * Views are resolved lazily on first access; onCreate2 hides the price views until updateTotals
   * has values to show.
   */
  class CartViewHolder(root: View) : ScreenBase(root) {
    val totalView: TextView by lazy { findView(R.id.fragment_cart_total) as TextView }
    val ecotaxView: TextView by lazy { findView(R.id.fragment_cart_total_ecotax) as TextView }
    val indicativePrice: TalrerelTextView by lazy {
      findView(R.id.fragment_cart_indicative_price) as TalrerelTextView
    }
    val sendButton: Button by lazy { findView(R.id.fragment_cart_button_send) as Button }
    /**
     * Assigned in onCreate2, so reading it before that throws.
     */
    lateinit var loadingView: AlphaFadeController

    override fun onCreate2(bundle: Bundle?) {
      val loadingText = resources.getString(R.string.loading)
      // Binds the loading overlay of the layout and sets its label
      val loadingLayout: View = root.findViewById(R.id.item_loading_layout)
      val loading = AlphaFadeController(loadingLayout)
      (loading.view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
      loadingView = loading
      totalView.visibility = View.INVISIBLE
      totalView.text = ScreenHelpers.asLabel(resources.getString(R.string.total))
      ecotaxView.visibility = View.INVISIBLE
      indicativePrice.visibility = View.INVISIBLE
      indicativePrice.text = ScreenHelpers.getScreenString(this, R.string.indicated_price)
      sendButton.text = ActionLabels.getLabel(context, AppSettings.current(), ActionLabels.Action.SEND)
    }
  }

  /**
   * Created in onCreate and dereferenced with !! elsewhere, so no method using it may run before
   * onCreate.
   */
  var adapter: CartAdapter? = null
  /**
   * Set in onAttach and cleared in onDetach, so callbacks that use it with !! throw outside that
   * window.
   */
  var cartController: CartController? = null
  var sender: SenderController? = null

  override fun createViewHolder(root: View): CartViewHolder = CartViewHolder(root)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(R.layout.fragment_cart, container, false)
    bindViewContainer(view, savedInstanceState)

    runWithViewContent {
      // Inside runWithViewContent the holder is the receiver, so sendButton is the holder's
      // button.
      sendButton.setOnClickListener(CartSendClickListener(this@CartFragment))
      view
        .findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        .also { recyclerView ->
          recyclerView.setHasFixedSize(true)
          // The layout must provide a TextView with android.R.id.empty, because the cast fails
          // otherwise.
          val emptyView = view.findViewById<View>(android.R.id.empty)
          (emptyView as TextView).setText(R.string.sentence_empty_cart)
          // The adapter!! here relies on onCreate having already built the adapter.
          val builder = RecyclerBuilder.createLinear(recyclerView, adapter!!, RecyclerView.VERTICAL)
          builder.withEmptyView(emptyView)
          addRecycler(builder)
        }
    }
    return view
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val cartAdapter = CartAdapter(this)
    adapter = cartAdapter
    cartAdapter.emptyStateListeners.add(this)
    // Called once directly, so the send button and menu item match the initial state without
    // waiting for a change notification.
    onEmptyStateChanged(cartAdapter.isEmpty)
    adapter!!.listeners.add(this)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Shows the empty-cart menu entry only when the adapter has items; onEmptyStateChanged keeps
    // it in sync afterwards.
    controllerProvider!!.setMenuItemVisible(R.id.menu_empty_cart, !adapter!!.isEmpty)
  }

  override fun onDetach() {
    // Unregisters before the reference is dropped; this throws if onAttach never set the
    // controller.
    cartController!!.unregister(this)
    cartController = null
    sender = null
    super.onDetach()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    cartController = controllerProvider!!.getController(Controller.ControllerKey.CART_IN_ACTIVITY) as CartController
    // The controller can already be initialized, so initialization runs only once, while
    // registration happens on every attach.
    if (!cartController!!.isInitialized()) {
      cartController!!.initialize(openingMode)
    }
    cartController!!.register(this)
    sender = controllerProvider!!.getController(Controller.ControllerKey.SENDER_IN_ACTIVITY) as SenderController
    sender!!.initialize(openingMode, R.id.top_container)
  }

  override fun onEmptyStateChanged(isEmpty: Boolean) {
    runWithViewContent { sendButton.isEnabled = !isEmpty }
    controllerProvider!!.setMenuItemVisible(R.id.menu_empty_cart, !adapter!!.isEmpty)
  }

  override fun senderController(): SenderController? = sender

  override fun refresh(vararg refreshables: RefreshTarget) {
    // Reloads only when BaseActivity.shouldRefresh accepts CART for the given targets; the result
    // arrives later through onCartLoading and onCartUpdated.
    if (BaseActivity.shouldRefresh(RefreshTarget.CART, false, *refreshables)) {
      cartController!!.reload()
    }
  }

  override fun onCartUpdated() {
    // Read before updateItems, so the range notification is sent only if the list already had
    // rows, e.g. 0 rows before and 3 entries now gives 4 rows and no range notification.
    val mayNotifyRangeChanged = adapter!!.itemCount > 0
    val newItems = mutableListOf<CartAdapter.CartItem>()
    if (cartController!!.getEntries().isNotEmpty()) {
      // The leading CartItem(false, 0) is added only when there are entries, so an empty cart
      // gives an empty list.
      newItems += adapter!!.CartItem(false, 0)
      newItems += cartController!!.getEntries().map { adapter!!.CartItem(it) }
    }
    adapter!!.updateItems(newItems)
    if (mayNotifyRangeChanged) {
      adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }
    runWithViewContent { loadingView.scheduleHide() }
    updateTotals()
  }

  override fun onCartLoading() {
    runWithViewContent {
      // The overlay is shown through requestShowWhenReady with the adapter, not immediately.
      loadingView.requestShowWhenReady(adapter!!)
    }
  }

  fun updateTotals() {
    runWithViewContent {
      val totalAndEcoTax = cartController!!.getTotals()
      // getTotals returns a pair whose members are cast to String?, and a null member hides its
      // view.
      val total = totalAndEcoTax.first as String?
      val ecotax = totalAndEcoTax.second as String?
      totalView.text = total
      val priceViewVisibility =
        if (total == null) {
          View.INVISIBLE
        } else {
          View.VISIBLE
        }
      // The indicative-price label follows the total's visibility, because it only makes sense
      // next to a total.
      totalView.visibility = priceViewVisibility
      indicativePrice.visibility = priceViewVisibility
      ecotaxView.text = ecotax
      ecotaxView.visibility =
        if (ecotax == null) {
          View.INVISIBLE
        } else {
          View.VISIBLE
        }
    }
  }

  override fun onRemoveProject(item: CartBundle, datum: Int) {
    // Removing a project is sent to the controller as a bundle long click, and no item or total
    // refresh happens here.
    cartController!!.onBundleLongClicked(item, datum)
  }

  override fun onRemoveConfiguration(item: CartProduct, datum: Int) {
    runWithViewContent {
      cartController!!.onProductRemoved(item, datum)
      // Items and totals are redrawn only after the controller has removed the product.
      adapter!!.refreshItems()
      updateTotals()
    }
  }

  override fun onVariantChanged(item: CartProduct, datum: Int) {
    // A variant change is sent to the controller as a product long click.
    cartController!!.onProductLongClicked(item, datum)
  }

  override fun onVisualizeConfiguration(item: CartProduct, datum: Int) {
    cartController!!.onProductClicked(item, datum)
  }

  override fun onOpenProject(item: CartBundle, datum: Int) {
    cartController!!.onBundleClicked(item, datum)
  }

  override fun onQuantityChanged(item: CartProduct, datum: Int) {
    // The controller is told of the new quantity first, so the redrawn totals include it.
    cartController!!.onProductQuantityChanged(item, datum)
    updateTotals()
  }
}
