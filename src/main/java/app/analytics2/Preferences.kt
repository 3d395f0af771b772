package app.analytics2

/** The details of the error about to be reported, which the host logs with it. */
class Preferences private constructor() {
    var errorDetails: List<String> = emptyList()
        private set

    fun setErrorDetails(details: List<String>) {
        errorDetails = details.toList()
    }

    companion object {
        private val instance = Preferences()

        @JvmStatic
        fun getInstance() = instance
    }
}
