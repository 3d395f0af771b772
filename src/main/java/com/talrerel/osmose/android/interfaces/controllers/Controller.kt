/*
 * Defines the key under which the host activity keeps each controller, with a flag for the drawer
 * keys.
 */
package com.talrerel.osmose.android.interfaces.controllers

/**
 * A screen controller, owned by the host activity under its key.
 */
interface Controller {

    /**
     * Every controller instance the app creates. Some callers match keys by ordinal
     * (24 to 26 are the multi-catalogs of the 3D view), so new keys go after them.
     */
    enum class ControllerKey(val isInDrawer: Boolean = false) {
        HOME,
        PROJECTS_IN_ACTIVITY,
        /**
         * isInDrawer is true only here and for BOOKMARKS_IN_DRAWER; every other key keeps the
         * false default.
         */
        PROJECTS_IN_DRAWER(true),
        SETTINGS_IN_ACTIVITY,
        SETTINGS_IN_VISUALIZATION,
        BOOKMARKS_IN_ACTIVITY,
        BOOKMARKS_IN_DRAWER(true),
        BOOKMARKS_IN_VISUALIZATION,
        CART_IN_ACTIVITY,
        SENDER_IN_ACTIVITY,
        BARCODES,
        ALBUM,
        CATALOG_IN_VISUALIZATION,
        CATALOG_DATASHEET_IN_VISUALIZATION,
        CATALOG_REPLACEMENT_IN_VISUALIZATION,
        COLLECTION_IN_VISUALIZATION,
        CHOOSER_ACCESSORIES,
        CHOOSER_SHADES,
        CHOOSER_STRUCTURES,
        CHOOSER_THEMES,
        RECAP_CART,
        RECAP_ONLY,
        RECAP_PROJECT,
        RECAP_SEND,
        /**
         * Ordinal 24, after the 24 keys from HOME to RECAP_SEND; adding or moving any key above
         * shifts it and the two keys below it.
         */
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
        MULTI_CATALOG_IN_VISUALIZATION,
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
        PROJECT_SCREEN,
        CATALOG_IN_HOME,
    }
}
