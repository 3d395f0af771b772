/*
 * Shows a web page for the cart or web form inside a fragment and, the first time a page finishes
 * loading, calls a named JavaScript function with the sender controller's data as JSON. The URL
 * and function name are chosen lazily from the cached catalog ordinal, using the same split so
 * they stay paired. The inner view holder owns the web view, toolbar and history buttons, and the
 * page-change callbacks keep those buttons in step with the web history. A back press steps back
 * through the web history first, then removes the fragment by its tag.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView
import app.ui.visualization.callbacks.CatalogTitleView
import app.ui.showcase.ScreenBase
import app.client.main.android.contracts.controllers.SenderController
import app.client.core.logic.controller.services.grid.GridCache
import app.analytics2.AppState
import app.base.shared.model.logic.errors.ErrorEvent
import app.client.main.shared.domain.services.Services
import org.json.JSONObject

class WebViewCart : BaseFragment<WebViewCart.WebViewHolder>(), TalrerelWebView.PageChangeListener {

    // Catalog modes 10 and 11 use the web form resources instead of the cart.
    private val cartUrl: String? by lazy {
        when (AppState.cachedCatalog.ordinal) {
            // takeIf turns a blank resource string into null, so onCreateView treats it the same
            // as having no URL.
            10, 11 -> ScreenHelpers.getFragmentString(this, R.string.web_form_js_link).takeIf { it.isNotBlank() }
            else -> (AppState.gridCache as GridCache).cartUrl
        }
    }

    private val jsFunctionName: String by lazy {
        when (AppState.cachedCatalog.ordinal) {
            10, 11 -> ScreenHelpers.getFragmentString(this, R.string.web_form_js_function)
            else -> ScreenHelpers.getFragmentString(this, R.string.web_cart_js_function)
        }
    }

    /**
     * Stops the cart data from being sent again when the user navigates and another page loads.
     */
    private var cartDisplayed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflateView(
        inflater,
        container,
        savedInstanceState,
        R.layout.fragment_webview_cart,
    ).also {
        // With a null URL, no listeners are attached and nothing is loaded; only an error with
        // DISPLAYED severity is reported.
        runWithViewContent {
            cartUrl?.let { url ->
                previousButton.setOnClickListener { webView.goBack() }
                nextButton.setOnClickListener { webView.goForward() }

                webView.webClient.isLoadingIndicatorEnabled = false
                webView.setLoadingView(findView(R.id.webview_loading))
                webView.setPageChangeListener(this@WebViewCart)
                // An empty map is passed, so no extra headers are added.
                webView.loadAuthorizedUrl(url, mutableMapOf())
                toolbar.setExpanded(true, false)
                toolbar.setTitle(ScreenHelpers.getScreenString(this, R.string.buy), false)
            } ?: Services.environment().report(
                ErrorEvent.Report(
                    ErrorEvent.Severity.DISPLAYED,
                    IllegalArgumentException("No cart url to display.")
                )
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // If there is no back history, or the fallback lambda returns false, the fragment removes
        // itself; returning true in every case means this fragment always consumes the back press.
        if (!runIfViewAvailable(
                { false },
                {
                    if (webView.canGoBack()) {
                        webView.goBack()
                        true
                    } else {
                        false
                    }
                },
            )
        ) {
            removeCartFragment(requireActivity())
        }
        return true
    }

    override fun onPageLoaded() {
        if (cartDisplayed) {
            return
        }
        runWithViewContent {
            val cartData = senderController.toJson()
            // Quoted as a JS string literal so the cart data cannot break out of the call.
            val callback = "$jsFunctionName(${JSONObject.quote(cartData)})"
            webView.evaluateJavascript("javascript:$callback", null)

            // Set only after the script has been sent, inside the same block as the call.
            cartDisplayed = true
        }
    }

    /**
     * Recomputes the button states after every visible page, so history changes are reflected.
     */
    override fun onPageVisible() {
        runWithViewContent {
            previousButton.isEnabled = webView.canGoBack()
            nextButton.isEnabled = webView.canGoForward()
        }
    }

    override fun createViewHolder(root: View): WebViewHolder = WebViewHolder(root)

    inner class WebViewHolder(root: View) : ScreenBase(root) {
        val webView: TalrerelWebView by lazy { findView(R.id.webview) }
        val toolbar: CatalogTitleView by lazy {
            CatalogTitleView(
                findView(R.id.fragment_webview_cart_close_title_container),
                { removeCartFragment(requireActivity()) },
            )
        }
        val previousButton: TalrerelImageButton by lazy { findView(R.id.webview_previous) }
        val nextButton: TalrerelImageButton by lazy { findView(R.id.webview_next) }

        override fun onCreate2(savedInstanceState: Bundle?) {
            super.onCreate2(savedInstanceState)
            toolbar.onCreate2(savedInstanceState)
        }

        override fun onStart2() {
            super.onStart2()
            // Reading toolbar makes sure its lazy instance exists.
            checkNotNull(toolbar)
        }
    }

    /**
     * Looks up the controller again on every access, and throws if controllerProvider or
     * targetedController is null.
     */
    private val senderController: SenderController
        get() = controllerProvider!!.getController(targetedController!!) as SenderController

    companion object {
        /**
         * Does nothing when no fragment has the tag, and commit() schedules the removal rather
         * than running it right away.
         */
        fun removeCartFragment(activity: FragmentActivity) {
            (activity.supportFragmentManager.findFragmentByTag("webview_cart_fragment_tag"))?.let {
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_from_bottom,
                        R.anim.slide_to_bottom,
                    )
                    .remove(it)
                    .commit()
            }
        }
    }
}
