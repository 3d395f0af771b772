package core.datalayer.format

import java.text.DateFormat
import java.util.Date

/** The date formats of the lists. */
object DateFormats {
    fun format(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
