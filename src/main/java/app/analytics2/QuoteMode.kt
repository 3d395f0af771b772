/*
 * AppImplementation defaults to QUOTES; UNSUPPORTED marks an app that sends no quote.
 */
package app.analytics2

/** How the app sends a quote to the backend, if it does. */
enum class QuoteMode {
    REF_BY_IDS,
    QUOTES,
    UNSUPPORTED,
}
