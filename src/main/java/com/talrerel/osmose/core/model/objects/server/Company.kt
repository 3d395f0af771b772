/*
 * Reads a company row's catalog-background settings on demand: whether to show the background, and
 * its photo.
 */
package com.talrerel.osmose.core.model.objects.server

/** The company that publishes catalogs, with the background of its catalog screens. */
class Company(row: Map<String, Any?>) : ServerObject(row) {

    val isDisplayCatalogBackground: Boolean get() = bool("display_catalog_background")

    val catalogBackground: Photo? get() = photoOf("catalog_background_id")
}
