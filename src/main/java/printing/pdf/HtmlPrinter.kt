/*
 * Turns an HTML string either into a system print job or into a plain-text PDF file. Without an
 * output file it loads the HTML into an off-screen WebView and, once the page finishes, hands the
 * view's print adapter to PrintManager; the static loading field keeps that WebView referenced
 * until then. With an output file it strips the style blocks, converts the HTML to text and writes
 * a minimal PDF by hand. onDone gets the file, or null for a print job.
 */
package printing.pdf

import android.app.Activity
import android.content.Context
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.text.HtmlCompat
import java.io.File

/**
 * Prints HTML with Android's print manager, or, with an [outputFile], writes its text as a PDF
 * there and hands the file on.
 */
class HtmlPrinter(private val activity: Activity, private val outputFile: File? = null) {

    fun print(html: String, onDone: ((File?) -> Unit)?) {
        if (outputFile == null) {
            val webView = WebView(activity)
            // The activity title names both the print job and its document.
            val name = activity.title.toString()
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Cleared here because the print adapter is made right after.
                    loading = null
                    (activity.getSystemService(Context.PRINT_SERVICE) as PrintManager?)?.print(name, webView.createPrintDocumentAdapter(name), null)
                    // No file exists for a print job, so onDone gets null.
                    onDone?.invoke(null)
                }
            }
            // Set before loading, so the view stays referenced while the page loads.
            loading = webView
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            // Style blocks are removed first, across lines and in any case, so that their CSS does
            // not end up in the text.
            writePdf(HtmlCompat.fromHtml(html.replace(Regex("(?is)<style.*?</style>"), ""), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), outputFile)
            onDone?.invoke(outputFile)
        }
    }

    /** A one-font PDF of [text], 60 lines a page (PDF 1.4: catalog, pages, fonts and text streams). */
    private fun writePdf(text: String, file: File) {
        // Example: 130 lines give pages of 60, 60 and 10 lines.
        val pages = text.lines().chunked(60).ifEmpty { listOf(listOf("")) }
        // An object's number is its list index plus one: 1 is the catalog, 2 the page tree and 3
        // the font. Page i gets page object 4+2i and content stream 5+2i.
        val objects = ArrayList<String>()
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        // Kids lists page objects 4, 6, 8 and so on, matching the numbering in the loop below.
        objects += "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        // Each line is shown with the ' operator, which first moves down one 12-point leading.
        // Starting from 40,800 in 10-point Helvetica, the first line lands at y 788. Backslashes
        // and parentheses are escaped so each line stays one PDF string literal.
        pages.forEachIndexed { i, lines ->
            val stream = "BT /F1 10 Tf 40 800 Td 12 TL " + lines.joinToString(" ") {
                "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") '"
            } + " ET"
            // A MediaBox of 595 by 842 points is an A4 page.
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            // Length counts bytes in the same encoding the file is written in, since a reader uses
            // it to find endstream.
            objects += "<< /Length ${stream.toByteArray(WIN_ANSI).size} >>\nstream\n$stream\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        // An object's offset is the buffer length before that object is appended. The character
        // count equals the byte count because windows-1252 writes one byte per character.
        val offsets = objects.mapIndexed { i, body ->
            out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        // Entry 0 is the head of the free list, so the table and Size have one more entry than
        // there are objects.
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, n, and a space
        // before the newline.
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        // startxref gives the byte at which the xref table begins.
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        // Characters that windows-1252 lacks are replaced when encoded.
        file.writeBytes(out.toString().toByteArray(WIN_ANSI))
    }

    companion object {
        /** The page being loaded for printing, held until its print job is made, as the print framework asks. */
        var loading: WebView? = null

        /** The Windows Latin encoding that the PDF's font declares (WinAnsiEncoding), which has the euro sign. */
        private val WIN_ANSI: java.nio.charset.Charset = java.nio.charset.Charset.forName("windows-1252")
    }
}
