/*
 * Loads a web form from a base URL plus a suffix taken from the launching parameters, and tracks
 * the submission in three states. loadForm registers actions for a success URL and a failure URL,
 * which call submitSuccess or showFailure; those feed updateButtons. Loading changes from the web
 * view re-run updateButtons with the current state. updateButtons relabels, enables and fades the
 * two buttons, and the main button retries after a failure and otherwise leaves. formViews is
 * cleared in onDestroy, so later callbacks stop at updateButtons' null check.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase
import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink
import com.app.shared.core.controller.controllers.quote.QuoteController
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {
    /**
     * Set in onCreate and cleared in onDestroy; while null, updateButtons and loadForm do nothing.
     */
    private var formViews: FormViews? = null
    private var parameters: QuoteController.WebFormParameters? = null
    /**
     * Starts as IDLE, and loadForm resets it to IDLE on every load, including retries.
     */
    private var submitState = SubmitState.IDLE

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenHelpers.applyWindowTheme(this, true)
        super.onCreate(savedInstanceState)
        // This non-null cast throws if the extra is missing; later code relies on it through
        // parameters!!.
        this.parameters =
            intent.getSerializableExtra("WebFormParametersKey") as QuoteController.WebFormParameters
        setContentView(R.layout.webview_form_activity)
        val background = findViewById<View>(R.id.webview_background)
        // FormViews resolves each view lazily from the background view on first access.
        val formView = FormViews(background)
        // Main button retries after a failure, otherwise leaves the form
        formView.mainButton.setOnClickListener {
            if (submitState == SubmitState.FAILURE) loadForm() else goBackFromClick(this)
        }
        formView.secondaryButton.setOnClickListener {
            goBackFromClick(this)
        }
        formView.webView.setLoadingView(formView.loadingView)
        formView.webView.loadingListener = this
        // For example, title "A" and subtitle "B" give the heading "A - B".
        formView.title.text = StringBuilder(
            parameters!!.title
        ).append(" - ").append(parameters!!.subtitle)
        this.formViews = formView
        (background.parent as View).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@WebViewFormActivity.onBackPressed()
            }
        })
        // Runs last because loadForm needs formViews to be set and the loading listener attached.
        loadForm()
    }

    override fun onDestroy() {
        formViews = null
        super.onDestroy()
    }

    /**
     * isLoading is ignored; the current state is re-applied so main-button enabling taken from
     * webClient.enabled is read again.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        updateButtons(this.submitState)
    }

    /**
     * The new state is stored only after the null check, so a call after onDestroy leaves
     * submitState unchanged. IDLE gives cancel with no secondary; SUCCESS gives close; FAILURE
     * gives retry plus an enabled cancel.
     */
    fun updateButtons(submitState: SubmitState) {
        val first: String
        var mainEnabled: Boolean
        var second: String?
        val formViews = this.formViews
        formViews ?: return
        this.submitState = submitState
        var secondaryEnabled = false
        // Each branch compares against its constant's own ordinal, so reordering the enum does not
        // change which branch is taken.
        when (submitState.ordinal) {
            SubmitState.IDLE.ordinal -> {
                mainEnabled = true
                first = ScreenHelpers.getScreenString(formViews, android.R.string.cancel)
                second = null
            }
            SubmitState.SUCCESS.ordinal -> {
                // In SUCCESS and FAILURE the main button's enabled flag follows the web client
                // rather than being forced on.
                mainEnabled = formViews.webView.webClient.enabled
                first = ScreenHelpers.getScreenString(formViews, R.string.close)
                second = null
            }
            SubmitState.FAILURE.ordinal -> {
                first = ScreenHelpers.getScreenString(formViews, R.string.retry)
                mainEnabled = formViews.webView.webClient.enabled
                second = ScreenHelpers.getScreenString(formViews, android.R.string.cancel)
                secondaryEnabled = true
            }
            else -> throw IllegalArgumentException(
                StringBuilder("Unsupported state : ").append(
                    this
                        .submitState
                ).toString()
            )
        }
        formViews.mainButton.text = first
        formViews.mainButton.isEnabled = mainEnabled
        ViewAnimator(formViews.mainButton, AnimationType.ALPHA_IN, null).start()
        // The secondary label is null in IDLE and SUCCESS, which also picks the fade-out animation
        // below.
        formViews.secondaryButton.text = second
        formViews.secondaryButton.isEnabled = secondaryEnabled
        ViewAnimator(
            formViews.secondaryButton,
            if (second != null) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
            null
        ).start()
    }

    fun loadForm() {
        // Only the field is reset here; labels change on the next updateButtons call, for example
        // from onLoadingChanged.
        submitState = SubmitState.IDLE
        // Keys are the success and failure URLs and values are the actions for them; both actions
        // go through updateButtons.
        val listeners = LinkedHashMap<String, () -> Unit>()
        listeners[ScreenHelpers.getString(
            this,
            R.string.sender_webview_success_url
        )] =
            { submitSuccess(this) }
        listeners[ScreenHelpers.getString(
            this,
            R.string.sender_webview_failure_url
        )] =
            { showFailure(this) }
        val formViews = this.formViews
        formViews?.let {
            // The full address is the main URL resource followed directly by the parameters'
            // urlSuffix, with no separator added.
            it.webView.loadAuthorizedUrl(
                ScreenHelpers.getScreenString(
                    it, R.string.sender_webview_main_url
                ) + parameters!!.urlSuffix, listeners
            )
        }
    }

    enum class SubmitState {
        FAILURE,
        IDLE,
        SUCCESS
    }

    /**
     * Each view is looked up once against root on first use and then cached by the lazy delegate.
     */
    class FormViews(root: View) : ScreenBase(root) {
        val title: TalrerelTextView by lazy {
            findView(R.id.webviewform_title) as TalrerelTextView
        }
        val webView: TalrerelWebView by lazy {
            findView(R.id.webview) as TalrerelWebView
        }
        val loadingView: View by lazy {
            findView(R.id.webview_loading)
        }
        val mainButton: TalrerelButton by lazy {
            findView(R.id.webviewform_button_main_button) as TalrerelButton
        }
        val secondaryButton: TalrerelButton by lazy {
            findView(R.id.webviewform_button_secondary_button) as TalrerelButton
        }

    }

    companion object {
        @JvmStatic
        fun goBackFromClick(webViewFormActivity: WebViewFormActivity) {
            webViewFormActivity.onBackPressed()
        }

        @JvmStatic
        fun submitSuccess(webViewFormActivity: WebViewFormActivity) {
            // The send action is reported before the buttons switch to the close state.
            AnalyticsEvents.reportAction(EventSink.UserAction.SEND_WEB_FORM)
            webViewFormActivity.updateButtons(SubmitState.SUCCESS)
        }

        @JvmStatic
        fun showFailure(webViewFormActivity: WebViewFormActivity) {
            webViewFormActivity.updateButtons(SubmitState.FAILURE)
        }
    }
}
