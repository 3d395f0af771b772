/*
 * Exercises the WebViewClient that TalrerelWebView exposes as webClient. After loadAuthorizedUrl,
 * the start URL and every listed URL load, and reaching a listed URL runs its callback.
 * defaultAllow decides whether any other URL loads. A LoadingListener is told when loading starts
 * and when the page started last has finished.
 */
package com.talrerel.osmose.android.util.views

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TalrerelWebViewTest {
    /**
     * Each test gets a fresh view, since JUnit creates a new instance of the class for every test
     * method.
     */
    private val webView = TalrerelWebView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())

    @Test
    fun allowListRunsCallbacksAndBlocksOthersOnlyWhenAsked() {
        val reached = ArrayList<String>()
        webView.loadAuthorizedUrl("https://start.example", mapOf("https://done.example" to { reached.add("done") }))
        val client = webView.webClient

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://start.example"))
        // Reaching a listed URL runs its callback once and does not block the load.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://done.example"))
        assertEquals(listOf("done"), reached)
        // Other links load by default ...
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example/page"))
        // ... and are held back once only the listed ones are allowed.
        client.defaultAllow = false
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://start.example"))
    }

    @Test
    fun loadingStateFollowsTheLastStartedPage() {
        val states = ArrayList<Boolean>()
        webView.loadingListener = object : TalrerelWebView.LoadingListener {
            override fun onLoadingChanged(loading: Boolean) {
                states.add(loading)
            }
        }
        val client = webView.webClient
        // Starting the second page while the first still loads sends no second true.
        client.onPageStarted(webView, "https://a.example", null)
        client.onPageStarted(webView, "https://b.example", null)
        // The first page finishing is ignored because it was not the last one started; only the
        // second page's finish reports false.
        client.onPageFinished(webView, "https://a.example")
        assertEquals(listOf(true), states)
        client.onPageFinished(webView, "https://b.example")
        assertEquals(listOf(true, false), states)

        // With the indicator disabled, started pages no longer reach the listener.
        client.isLoadingIndicatorEnabled = false
        client.onPageStarted(webView, "https://c.example", null)
        assertEquals(listOf(true, false), states)
    }
}
