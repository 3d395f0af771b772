/*
 * Building an instance shows a help overlay at once. init joins the text resource with the FAQ
 * message, builds the FancyShowCaseView, stores it and calls show. The text binder and the dismiss
 * listener both hold this controller and read showCaseView from it after it is assigned.
 */
package app.ui.showcase

import android.app.Activity
import android.util.TypedValue
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.project.ui.ViewUtils
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import me.toptas.fancyshowcase.FancyShowCaseView

/**
 * Builds and shows a showcase with a help text, optionally focused on an anchor view.
 */
class ShowcaseController(
    activity: Activity,
    anchor: View?,
    @LayoutRes layoutRes: Int,
    @StringRes textRes: Int,
    dismissKey: String
) {
    /**
     * This is assigned in init before show(), so the close button and the dismiss callback always
     * find it set.
     */
    lateinit var showCaseView: FancyShowCaseView

    init {
        val fullText = StringBuilder(ScreenHelpers.getString(activity, textRes))
            .apply {
                val faq = ScreenHelpers.getString(activity, R.string.faq_message)
                // An empty FAQ message leaves the help text unchanged. The separator is HTML
                // because the binder renders the text with fromHtml.
                if (faq.isNotEmpty()) {
                    append("<br/><br/>")
                    append(faq)
                }
            }.toString()
        // closeOnTouch(false) means touches outside do not dismiss the overlay; the binder's close
        // button does.
        showCaseView = FancyShowCaseView.Builder(activity)
            .apply {
                // With a null anchor, no focus area is set.
                anchor?.let {
                    focusOn(it)
                }
            }
            .customView(layoutRes, ShowcaseTextBinder(this@ShowcaseController, fullText))
            .dismissListener(ShowcaseDismissListener(this@ShowcaseController, dismissKey))
            .backgroundColor(ViewUtils.getColor(activity, R.color.showcase_dim))
            .closeOnTouch(false)
            .focusBorderSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    activity.resources.displayMetrics
                ).toInt()
            )
            .focusBorderColor(ViewUtils.getColor(activity, R.color.grey_500_alpha))
            .title(fullText)
            .build()
        showCaseView.show()
    }
}
