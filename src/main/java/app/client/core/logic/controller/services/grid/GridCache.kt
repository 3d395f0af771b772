package app.client.core.logic.controller.services.grid

/** Keeps the catalog grids; one instance lives in the app controller. */
class GridCache : GridCacheInterface
