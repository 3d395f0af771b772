/*
 * Lists the sending modes, each with the process steps it runs in order, and every list ends with
 * DONE. The mode is read from settings by its name, so renaming a constant breaks stored values.
 * New constants go at the end to keep the ordinals the sender reads.
 */
package app.client.main.shared.domain.generation.settings

import app.client.main.android.managers.process.ProcessManager.Step

/**
 * How the app sends a quote: the steps it runs, whether only the products on sale go, and the
 * screenshots that go with them. The order matters: the sender reads 4 to 7 as the HTML (PDF) and
 * user-information mails.
 */
enum class SenderVersion(
    val steps: List<Step>,
    val onlyForSalable: Boolean = false,
    val screenshotType: String? = null,
) {
    MAIL(listOf(Step.FORM, Step.MAIL, Step.DONE)),
    PASSWORD_MAIL(listOf(Step.PASSWORD, Step.FORM, Step.MAIL, Step.DONE)),
    ECOLIX(listOf(Step.CONNECTOR, Step.CONNECTOR_RESULT, Step.DONE)),
    SPI(listOf(Step.SPI_CONNECTOR, Step.SPI_RESULT, Step.DONE)),
    HTML_MAIL(listOf(Step.FORM, Step.MAIL, Step.DONE)),
    PRINT(listOf(Step.PRINT, Step.DONE)),
    USER_INFO_MAIL(listOf(Step.FORM, Step.MAIL, Step.DONE)),
    PASSWORD_HTML_MAIL(listOf(Step.PASSWORD, Step.FORM, Step.MAIL, Step.DONE)),
    /**
     * The only mode that limits sending to salable products.
     */
    WEB_FORM(listOf(Step.WEB_FORM, Step.DONE), onlyForSalable = true),
    WEB_CART(listOf(Step.WEBVIEW_CART, Step.DONE), screenshotType = "jpeg"),
}
