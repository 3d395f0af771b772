/*
 * Declares the grid cache's contract; its only member is the choice of what a quote holds for each
 * configuration.
 */
package app.client.core.logic.controller.services.grid

/** The service that keeps the catalog grids, as the app controller exposes it. */
interface GridCacheInterface {

    /** What a quote holds of each configuration. */
    enum class QuoteStyle {
        CONFIGURATION_FULL,
        CONFIGURATION_REFERENCE,
        SPI_PROJECT,
    }
}
