/*
 * Shows the website link inside the base activity's content frame, with previous and next buttons
 * that move through the web view's history. Each time a page becomes visible, each button is
 * enabled only if the view can move that way. The hardware back key steps back through page
 * history before falling through to the normal behaviour. The web client's loading indicator is
 * turned off in favour of the layout's own loading view.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.KeyEvent
import app.base.BaseActivity
import com.app.shared.android.navigation.routing.PageRouter
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewClassicActivity : BaseActivity() {

    private var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenHelpers.applyWindowThemeWithDefaults(this, false, 2)
        super.onCreate(savedInstanceState)
        // The window title is kept empty; the visible heading comes from webview_title below.
        title = ""
        // Attaching the inflated layout to content_frame makes its views reachable by the
        // findViewById calls that follow.
        layoutInflater.inflate(
            R.layout.webview_classic_activity,
            findViewById(R.id.content_frame),
            true
        )

        findViewById<TalrerelTextView>(R.id.webview_title)?.setText(
            ScreenHelpers.getString(
                this,
                R.string.website_in_menu
            )
        )
        webView = findViewById(R.id.webview)
        val buttonPrevious = findViewById<TalrerelImageButton>(R.id.webview_previous)
        buttonPrevious.setOnClickListener { webView?.goBack() }
        val buttonNext = findViewById<TalrerelImageButton>(R.id.webview_next)
        buttonNext.setOnClickListener { webView?.goForward() }
        // The lookup just above must find the web view; a layout without R.id.webview would throw
        // here.
        webView!!.let {
            it.loadAuthorizedUrl(
                ScreenHelpers.getString(this, R.string.web_link),
                LinkedHashMap()
            )
            it.webClient.isLoadingIndicatorEnabled = false
            it.setLoadingView(findViewById(R.id.webview_loading))
            it.setPageChangeListener(object : TalrerelWebView.PageChangeListener {
                override fun onPageVisible(){
                // Recomputed on every visible page, so on the first page, where canGoBack is
                // false, previous is disabled.
                buttonPrevious.isEnabled = webView!!.canGoBack()
                buttonNext.isEnabled = webView!!.canGoForward()
            }

                override fun onPageLoaded() {}
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed only when there is page history to go back to; otherwise the default
        // handling runs, such as leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.WEB_LINK))
        super.onStart()
    }

}
