/*
 * On click, starts an e-mail send of the print-marker link. The subject is the print_marker
 * string. The body is an HTML anchor whose href is the marker URL and whose text is the displayed
 * URL, both taken from the cached version data.
 */
package app.ui.visualization.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import core.datalayer.DataCache
import core.datalayer.cached.VersionData

/**
 * Shares the marker link by e-mail.
 */
class ShareMarkerListener(private val presenter: VisualizationPresenter,
                          private val activity: Activity): View.OnClickListener {
    override fun onClick(v: View?) {
        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ScreenHelpers.getScreenString(presenter, R.string.print_marker))
        // 300 is only the builder's starting capacity; longer URLs just make it grow.
        val htmlText = StringBuilder(300)
                .append("<a href=\"")
                .append((DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData).markerUrl())
                .append("\">")
                .append((DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData).get().displayedMarkerUrl)
                .append("</a>")
                .toString()
        // The two-argument fromHtml exists from API 24 (N), and older devices use the one-argument
        // form. Both turn the anchor into a Spanned link.
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(htmlText)
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        // startActivity throws ActivityNotFoundException if no app can handle the send.
        activity.startActivity(emailIntent)
    }
}
