/*
 * Checks the two web screens under Robolectric. WebViewClassicActivity loads its link, keeps a
 * loading view up until the page finishes, and enables its previous arrow from the web view's
 * history. WebViewChatActivity loads the chat URL and finishes when its background is tapped. The
 * shadow web view loads nothing, so the page callbacks are fired by hand on the view's webClient.
 * The main looper is idled between steps so that posted UI changes and fades settle.
 */
package com.talrerel.osmose.android.activities

import android.os.Looper.getMainLooper
import android.view.View
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivitiesTest {

    @Test
    fun theWebsiteArrowsFollowItsHistoryAndTheLoadingViewHidesOnceLoaded() {
        val activity = Robolectric.buildActivity(WebViewClassicActivity::class.java).setup().get()
        val web = activity.findViewById<TalrerelWebView>(R.id.webview)
        val previous = activity.findViewById<View>(R.id.webview_previous)
        val next = activity.findViewById<View>(R.id.webview_next)
        val url = activity.getString(R.string.web_link)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Right after the first load there is no history, so both arrows start disabled.
        assertFalse(previous.isEnabled || next.isEnabled)

        val loading = activity.findViewById<View>(R.id.webview_loading)
        shadowOf(getMainLooper()).idle()
        // The loading view counts as shown only when it is visible and not fully faded.
        assertTrue(loading.visibility == View.VISIBLE && loading.alpha > 0f)
        web.webClient.onPageStarted(web, url, null)
        web.webClient.onPageFinished(web, url)
        shadowOf(getMainLooper()).idle()
        // Either a hidden view or one faded to zero passes, so the check holds however the fade
        // ends.
        assertTrue(loading.visibility != View.VISIBLE || loading.alpha == 0f)

        // These two entries give the history a page to go back to; onPageCommitVisible is then
        // fired, and the previous arrow must be enabled.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("$url/page")
        web.webClient.onPageCommitVisible(web, "$url/page")
        assertTrue(previous.isEnabled)
        previous.performClick()
        // The click must reach goBack exactly once.
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun aTapBesideTheChatClosesIt() {
        val activity = Robolectric.buildActivity(WebViewChatActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.chat_url), shadowOf(activity.findViewById<TalrerelWebView>(R.id.webview)).lastLoadedUrl)
        // The background around the chat is its own view, and clicking it must finish the
        // activity.
        activity.findViewById<View>(R.id.webview_background).performClick()
        assertTrue(activity.isFinishing)
    }
}
