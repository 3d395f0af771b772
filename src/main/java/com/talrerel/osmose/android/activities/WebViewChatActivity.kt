/*
 * Shows a chat page in a web view over a background that closes the screen when tapped. The window
 * theme is applied before super.onCreate, then the chat URL loads with an empty URL-to-action map
 * and a loading view is attached.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenHelpers.applyWindowTheme(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_chat_activity)
        findViewById<View>(R.id.webview_background).setOnClickListener {
            // Runs the default back handling directly, bypassing any override in this class.
            super.onBackPressed()
        }
        val web = findViewById<TalrerelWebView>(R.id.webview)
        web.loadAuthorizedUrl(ScreenHelpers.getString(this, R.string.chat_url), LinkedHashMap())
        web.setLoadingView(findViewById(R.id.webview_loading))
    }
}
