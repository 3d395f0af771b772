package app.client.core.logic.controller.services.catalog

/** Access to the catalogs, as the app controller exposes it. */
interface CatalogAccess
