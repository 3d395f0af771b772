package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.objects.server.Catalog

/** Reads the catalogs of the local cache. */
interface CatalogsProvider {
    fun catalogs(): List<Catalog>
}
