package app.internal.configurator.core.datalayer.errors

/**
 * No product has the id or reference of a link; [message] is what the user is shown.
 */
class ProductNotFoundException(message: String, cause: Throwable) : RuntimeException(message, cause)
