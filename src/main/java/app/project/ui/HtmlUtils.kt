/*
 * Converts text that may hold HTML into Spanned, and builds HTML or plain-text fragments into
 * strings and StringBuilders. Text and attributes are inserted verbatim. prepare replaces CRLF
 * first, so "a\r\nb" becomes "a<br>b" with one break rather than two.
 */
package app.project.ui

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns texts that may hold HTML into styled text, and writes the pieces of the HTML that the quote
 * mails and prints are made of.
 */
object HtmlUtils {
    /** Keeps the text's line breaks, which HTML parsing would fold into spaces. */
    @JvmStatic
    fun prepare(text: String): String = text.replace("\r\n", "\n").replace("\n", "<br>")

    /**
     * Legacy mode puts blank lines between block elements.
     */
    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    enum class IMAGE_TAG {
        INSTANCE;

        companion object {
            /**
             * source goes into a quoted src attribute and attributes follow as raw text; a null
             * source prints as "null".
             */
            @JvmStatic
            fun build(source: String?, attributes: String): String = "<img src=\"$source\" $attributes/>"
        }
    }

    /** [text] in a div with [attributes]; with [newLine] a line break follows. */
    @JvmStatic
    fun tag(text: String, attributes: String, newLine: Boolean): String =
        "<div $attributes>$text</div>" + if (newLine) "\n" else ""

    @JvmStatic
    fun appendTag(output: StringBuilder, text: String, attributes: String, newLine: Boolean) {
        output.append(tag(text, attributes, newLine))
    }

    @JvmStatic
    fun appendTitle(output: StringBuilder, title: String, newLine: Boolean) {
        // Wraps title in h2; newLine adds a newline after it, as tag does.
        output.append("<h2>").append(title).append("</h2>").append(if (newLine) "\n" else "")
    }

    /**
     * html chooses between markup and the plain form: bold markup or the text unchanged here, a br
     * tag or a newline in appendLineBreak.
     */
    @JvmStatic
    fun bold(text: String, html: Boolean): String = if (html) "<b>$text</b>" else text

    @JvmStatic
    fun appendLineBreak(output: StringBuilder, html: Boolean) {
        output.append(if (html) "<br/>" else "\n")
    }
}
