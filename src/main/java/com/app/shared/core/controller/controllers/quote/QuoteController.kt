package com.app.shared.core.controller.controllers.quote

/** The quote's web form. */
interface QuoteController {
    /** What the web form of one product opens with: the address's query, and the product and its shades as titles. */
    class WebFormParameters(val urlSuffix: String, val title: String, val subtitle: String) : java.io.Serializable
}
