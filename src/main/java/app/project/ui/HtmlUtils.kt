package app.project.ui

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns texts that may hold HTML into styled text.
 */
object HtmlUtils {
    /** Keeps the text's line breaks, which HTML parsing would fold into spaces. */
    @JvmStatic
    fun prepare(text: String): String = text.replace("\r\n", "\n").replace("\n", "<br>")

    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
