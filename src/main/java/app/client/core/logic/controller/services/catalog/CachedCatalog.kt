package app.client.core.logic.controller.services.catalog

import com.talrerel.osmose.core.model.objects.server.Catalog

/** The catalog that the app shows now, kept until the language changes. */
class CachedCatalog(val catalog: Catalog?)
