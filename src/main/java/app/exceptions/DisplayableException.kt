package app.exceptions

/** An error whose [message] is for the user. */
class DisplayableException(message: String?, cause: Throwable?) : Exception(message, cause)
