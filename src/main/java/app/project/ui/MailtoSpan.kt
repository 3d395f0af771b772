/*
 * Makes a clickable text span that opens a new mail to its address.
 */
package app.project.ui

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link in a text that opens the mail app with a new message to [address].
 */
class MailtoSpan(val address: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        // SENDTO with a bare mailto URI limits the choice to mail apps; the address travels as an
        // extra.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        widget.context.startActivity(intent)
    }
}
