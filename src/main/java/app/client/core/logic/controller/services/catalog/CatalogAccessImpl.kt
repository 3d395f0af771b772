package app.client.core.logic.controller.services.catalog

import app.client.core.logic.controller.services.shared.AppCache

/** Access to the catalogs through the app-wide values of [appCache]. */
class CatalogAccessImpl(val appCache: AppCache) : CatalogAccess
