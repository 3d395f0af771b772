/*
 * Turns dates into minute-precision text and back, with a fixed pattern and the root locale.
 */
package core.datalayer.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's one date form, to show and to keep dates as text. */
object DateFormats {
    /**
     * A fresh formatter per call, since SimpleDateFormat keeps mutable state and is not
     * thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)

    @JvmStatic
    fun format(date: Date): String = format().format(date)

    @JvmStatic
    @Throws(java.text.ParseException::class)
    fun parse(text: String): Date = format().parse(text)!!
}
