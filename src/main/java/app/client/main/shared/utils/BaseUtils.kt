/*
 * Makes timestamped file names: IMG_, the date, an underscore, the time, then the extension.
 */
package app.client.main.shared.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names go down to the second, so two calls in one second give the same name. Locale.ROOT keeps
 * the digits ASCII.
 */
object BaseUtils {
    /** A file name made of the date and time, with the extension [extension] (".pdf"). */
    @JvmStatic
    fun imageFileName(extension: String): String =
        "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date()) + extension
}
