package app.client.core.logic.text

/** Builds the app's labels. */
object Labels {
    /** What follows a label, in the current language (" :" in French). */
    @JvmStatic
    var prefix = ":"
}
