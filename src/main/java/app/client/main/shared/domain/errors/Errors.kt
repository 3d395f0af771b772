package app.client.main.shared.domain.errors

/** An error to show or to report, and how the user sees it. */
object Errors {
    enum class Visibility { DISPLAYED, SILENT }

    class Report(val visibility: Visibility, val throwable: Throwable) {
        /** False keeps the error from the crash reports. */
        var shouldReport = true

        /** The text shown to the user; the error's own message when null. */
        var message: String? = null
    }
}
