/*
 * A click handler that starts either the cart page's activity or a view of a link from the
 * resources, chosen by action.
 */
package app.ui.visualization.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.poldem.noeme.R

/** The recap's other buttons: [action] 0 opens the cart's page, 1 the sender's web link. */
class RecapClickAction(private val action: Int, private val setup: RecapButtonSetup) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = view.context
        // Any action other than 0 or 1 does nothing.
        when (action) {
            0 -> context.startActivity(PageRouter.route(PageRouter.Page.CART).intent(context))
            // ACTION_VIEW lets the system choose the app that opens the link.
            1 -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.web_form_js_link))))
        }
    }
}
