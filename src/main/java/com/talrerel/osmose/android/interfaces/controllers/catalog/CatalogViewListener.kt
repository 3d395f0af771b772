/*
 * Single-property interface that catalog screens implement for their back button.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

/** A catalog screen that tells whether its back button shows. */
interface CatalogViewListener {
    val isBackVisible: Boolean
}
