/*
 * Builds a mail intent with the recipients, subject, text and attachments, and starts it. Success,
 * or the absence of a mail app, is reported through the callbacks.
 */
package app.project.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.util.TalrerelFileProvider
import java.io.File

/** Hands a mail to the device's mail app, with its files attached through the app's file provider. */
object MailSender {
    @JvmStatic
    fun send(
        activity: Activity,
        subject: String,
        text: String,
        to: String?,
        cc: String?,
        files: Collection<File>,
        onSent: () -> Unit,
        onError: (ActivityNotFoundException) -> Unit,
    ) {
        // ACTION_SEND_MULTIPLE is used only for two or more files. Zero or one file uses
        // ACTION_SEND, with no stream attached when there are no files.
        val intent = Intent(if (files.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            to?.let { putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
            cc?.let { putExtra(Intent.EXTRA_CC, arrayOf(it)) }
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
            val uris = files.map { TalrerelFileProvider.contentUri(activity, it) }
            if (uris.size > 1) putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(uris))
            else uris.firstOrNull()?.let { putExtra(Intent.EXTRA_STREAM, it) }
            // Lets the receiving app read the content URIs attached above.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(intent)
            // onSent runs once startActivity returns, before the user has sent anything.
            onSent()
        } catch (e: ActivityNotFoundException) {
            // Thrown when no installed app handles the intent.
            onError(e)
        }
    }
}
