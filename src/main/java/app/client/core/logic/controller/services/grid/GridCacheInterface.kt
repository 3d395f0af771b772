package app.client.core.logic.controller.services.grid

/** The service that keeps the catalog grids, as the app controller exposes it. */
interface GridCacheInterface
