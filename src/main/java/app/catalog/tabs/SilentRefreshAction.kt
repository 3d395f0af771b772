package app.catalog.tabs

/** A refresh of [outer] whose failures are reported without a message to the user ([ErrorSilentHandler]). */
class SilentRefreshAction(val outer: AbstractController)
