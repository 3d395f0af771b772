/*
 * A WebView with JavaScript and DOM storage enabled, whose client tracks loading state, fades an
 * optional loading view in and out, and decides which URLs the WebView loads itself.
 * loadAuthorizedUrl fills the client's allow map and starts a load. onPageStarted then sets the
 * loading state and onPageFinished clears it, but only for the most recently started URL.
 * Listeners hear of loading changes and page events through the client.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.support.AnimationFactory

class TalrerelWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    class LoadingWebViewClient : WebViewClient() {
        /**
         * Starts true, so a loading view or listener attached before the first page sees the
         * loading state.
         */
        private var loading = true
        var loadingView: View? = null
            set(value) {
                field = value
                updateLoadingView()
            }
        /**
         * Setting a listener reports the current state to it at once.
         */
        var loadingListener: LoadingListener? = null
            set(value) {
                field = value
                value?.onLoadingChanged(loading)
            }
        /**
         * URLs the WebView loads itself, each with an optional callback run when that URL is
         * requested.
         */
        val authorizedUrls: MutableMap<String, (() -> Unit)?> = mutableMapOf()
        var defaultAllow: Boolean = true
        var isLoadingIndicatorEnabled: Boolean = true

        /** Whether the page's buttons may act: not while a page loads. */
        val enabled: Boolean get() = !loading
        var pageChangeListener: PageChangeListener? = null
        private var currentUrl = ""

        /**
         * The view is re-animated on every call, but the listener hears only of actual changes.
         */
        fun updateLoading(loading: Boolean) {
            val wasLoading = this.loading
            this.loading = loading
            updateLoadingView()
            if (wasLoading != loading) {
                loadingListener?.onLoadingChanged(this.loading)
            }
        }

        /**
         * Fades the view in while loading and out otherwise, clearing any running animation first.
         */
        fun updateLoadingView() {
            loadingView?.let { loadingView ->
                BackgroundStyler.clearAnimations(loadingView)
                val animationType =
                    if (loading) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
                AnimationFactory.animate(
                    loadingView,
                    "target",
                    animationType,
                    "animation",
                    loadingView,
                    animationType,
                    null
                )
            }
        }

        fun shouldOverrideAuthorized(url: String): Boolean {
            // URLs in the authorized map are loaded by the WebView itself and run their callback
            // if one is set; every other URL is overridden when defaultAllow is false.
            var override = !defaultAllow
            // Example: with defaultAllow false, an unlisted URL returns true and the WebView does
            // not load it; a listed one returns false and its callback runs.
            if (authorizedUrls.containsKey(url)) {
                override = false
                authorizedUrls[url]?.invoke()
            }

            return override
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideAuthorized(request.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return shouldOverrideAuthorized(url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            currentUrl = url

            if (isLoadingIndicatorEnabled) updateLoading(true)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Finish events for an earlier or redirected URL are ignored. The loading state is
            // cleared here even when the indicator is disabled.
            if (currentUrl == url) {
                updateLoading(false)
                pageChangeListener?.onPageLoaded()
            }
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            super.onPageCommitVisible(view, url)
            pageChangeListener?.onPageVisible()
        }
    }

    interface LoadingListener {
        fun onLoadingChanged(loading: Boolean)
    }

    interface PageChangeListener {
        fun onPageLoaded()
        fun onPageVisible()
    }

    val webClient: LoadingWebViewClient = LoadingWebViewClient()

    init {
        webViewClient = webClient
        webChromeClient = WebChromeClient()
        settings.also {
            it.javaScriptEnabled = true
            it.mediaPlaybackRequiresUserGesture = true
            it.domStorageEnabled = true
            it.databaseEnabled = true
        }
    }

    /**
     * Replaces the whole allow map. The target URL is added with no callback so its own load is
     * allowed, then the given entries are added, which win if one has the same key.
     */
    fun loadAuthorizedUrl(url: String, authorized: Map<String, () -> Unit>) {
        webClient.authorizedUrls.clear()
        webClient.authorizedUrls[url] = null
        webClient.authorizedUrls.putAll(authorized)
        loadUrl(url)
    }

    var loadingListener: LoadingListener?
        get() = webClient.loadingListener
        set(listener) {
            webClient.loadingListener = listener
        }

    /**
     * Calls onPageVisible at once on the new listener.
     */
    fun setPageChangeListener(listener: PageChangeListener) {
        webClient.pageChangeListener = listener
        listener.onPageVisible()
    }

    fun setLoadingView(view: View) {
        webClient.loadingView = view
    }

    /**
     * Reports the view as a text editor to the input method framework.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
