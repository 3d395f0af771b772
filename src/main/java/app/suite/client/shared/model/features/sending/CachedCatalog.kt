/*
 * Lists the ways a project can be sent: by mail, through quote and web forms, as a link, by
 * connector or to print.
 */
package app.suite.client.shared.model.features.sending

/** How a project is sent: the sender styles that the app's resources choose from. */
enum class CachedCatalog {
    MAIL_WITH_PDF,
    MAIL,
    QUOTE_FORM,
    WEBVIEW_JS_FORM,
    QUOTE_FORM_WITH_PDF,
    WEBVIEW_JS_CART,
    WEBVIEW_URL_PARAMETERS_FORM,
    SPI_FORM,
    FURNITURE_LINK,
    CONNECTOR,
    PRINT,
    WEBVIEW_JS_FORM_WITH_PHOTO,
}
