/*
 * Fills the inflated custom showcase layout: it renders the help text as HTML and wires the close
 * button.
 */
package app.ui.showcase

import android.view.View
import android.widget.TextView
import app.project.ui.HtmlUtils
import com.talrerel.osmose.android.poldem.noeme.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * Fancy showcase binder used to bind the text & close button to the showcase.
 */
class ShowcaseTextBinder(
    private val owner: ShowcaseController,
    private val text: String
) : OnViewInflateListener {

    override fun onViewInflated(view: View) {
        (view.findViewById<View>(R.id.showcase_main_text) as TextView).text = HtmlUtils.fromHtml(text)
        view.findViewById<View>(R.id.showcase_close_button).setOnClickListener {
            // showCaseView is assigned before show(), so it is set by the time this layout is
            // inflated.
            owner.showCaseView.hide()
        }
    }
}
