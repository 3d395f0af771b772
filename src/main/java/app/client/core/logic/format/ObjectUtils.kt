package app.client.core.logic.format

/** Formats values for display. */
object ObjectUtils {
    /** What goes between a label and its value, in the current language (" :" in French). */
    @JvmStatic
    var separator = ":"
}
