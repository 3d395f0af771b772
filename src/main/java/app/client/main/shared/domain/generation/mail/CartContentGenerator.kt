/*
 * Declares the settings a quote is written with and what it yields. OutputMode, PartMode and
 * SubjectMode choose the format. GenerationInfo carries them together with the optional form
 * result. Content holds the finished subject, text, printable HTML and attachments.
 */
package app.client.main.shared.domain.generation.mail

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.File

/** The shapes of a quote's text: mail or HTML, how parts and the subject are written, and the result. */
interface CartContentGenerator {
    /** The order matters: the sender reads 4 to 6 as the HTML styles. */
    enum class OutputMode(val isHtml: Boolean, val isForMail: Boolean, val css: () -> String? = { null }) {
        // Mail modes are plain text and give no CSS. Each HTML mode starts from STYLE, and the two
        // branded ones append their own rules after it.
        MAIL_CLASSIC(false, true),
        MAIL_USER_INFO_AFTER_INTRO(false, true),
        MAIL_USER_INFO_BEFORE_COURTESY(false, true),
        MAIL_USER_INFO_AFTER_COURTESY(false, true),
        HTML(true, false, { STYLE }),
        HTML_POLDEM(true, false, { STYLE + "<style>.logo-img{max-height:80px}.user-info{font-style:italic}</style>\n" }),
        HTML_STRESSLESS(true, false, { STYLE + "<style>.row-table{display:flex}.large-1{width:8%}.large-2{width:16%}.large-7{width:60%}</style>\n" }),
    }

    enum class PartMode { CLASSIC, PART_FAMILY }

    enum class SubjectMode { CLASSIC, PRODUCT_NAMES }

    /** How to write a quote; [linkMaker] gives the address that an attached file is linked by. */
    class GenerationInfo(
        val outputMode: OutputMode,
        val partMode: PartMode,
        val subjectMode: SubjectMode,
        val linkMaker: (File) -> String?,
    ) {
        /**
         * These three are set after construction and default to off and to no form result; text()
         * reads formResult.
         */
        var showEnd = false
        var showIntro = false
        var formResult: SenderFormResult? = null
    }

    /** A quote: the mail's subject and text, the HTML to print (HTML modes) and the attached files. */
    class Content(val subject: String, val text: String, val printableContent: String?, val attachments: List<File>)

    companion object {
        /**
         * The shared base stylesheet: one style tag ending in a newline, so extra tags can be
         * appended to it.
         */
        const val STYLE = "<style>body{font-family:sans-serif}.row{margin:8px 0}.project-img{max-width:100%}</style>\n"
    }
}
