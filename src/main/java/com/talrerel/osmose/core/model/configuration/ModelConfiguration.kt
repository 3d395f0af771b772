/*
 * Holds the model's settings as mutable properties of a singleton. @JvmStatic lets Java code read
 * and assign them as static members. Nothing here is persisted: every launch starts from the
 * defaults below until the app assigns its values. Setting a value takes effect for every later
 * reader in the process.
 */
package com.talrerel.osmose.core.model.configuration

/**
 * The model's settings: the age limits of the cache and the switches that the app applies at
 * start and on a language change.
 */
object ModelConfiguration {
    /** Days after the last refresh before the cache must be downloaded again; 0 or less: never. */
    @JvmStatic
    var daysBeforeOutdatedCache: Long = 30

    /** Days after the last refresh before a refresh is suggested. */
    @JvmStatic
    var daysBeforeRefreshSuggestion: Long = 7

    /**
     * This and the other unannotated switches below start off (false) until the app turns them on.
     */
    @JvmStatic
    var isSystematicUpdateSuggestionEnabled = false

    @JvmStatic
    var isCatalogAccessChooserEnabled = false

    @JvmStatic
    var isVuforiaDataNeeded = false

    @JvmStatic
    var isARAvailable = false

    /** A project saves itself, so the project button edits it instead of saving it. */
    @JvmStatic
    var isProjectSavingAutomaticEnabled = false

    @JvmStatic
    var areFurnitureReferencesHidden = false

    @JvmStatic
    var isScreenshotGenerator = false

    /** Whether the app shows prices; the price settings are offered only then. */
    @JvmStatic
    var arePricesEnabled = true

    @JvmStatic
    var isScreenshotGeneratorTransparent = false

    /** Whether the engine takes screenshots itself; else the screens prepare them under an overlay. */
    @JvmStatic
    var areInternalScreenshotsEnabled = true

    /**
     * The screenshot texts, banner titles and ecotax sentence below stay null until the app sets
     * them.
     */
    @JvmStatic
    var screenshotatorEmptyG3dj: String? = null

    @JvmStatic
    var screenshotatorEmptyI3db: String? = null

    @JvmStatic
    var bannerChooserTitle: String? = null

    @JvmStatic
    var bannerAccessoryChooserTitle: String? = null

    @JvmStatic
    var bannerProductChooserTitle: String? = null

    @JvmStatic
    var sentenceEcotax: String? = null

    /** The origin that the web cart's data names, when the app is embedded by a partner. */
    var externalAnalyticsOrigin: String? = null

    /** The category ids, comma separated, whose banner offers the chooser. */
    @JvmStatic
    var bannerCategoriesForChooser: List<Long> = emptyList()
        /**
         * Only setBannerCategoriesForChooser can write the list, so it always holds parsed numbers
         * only.
         */
        private set

    @JvmStatic
    fun setBannerCategoriesForChooser(ids: String?) {
        // Each comma-separated piece is trimmed and dropped if it is not a Long. " 12, 7,x,,3"
        // gives [12, 7, 3], and null or "" gives an empty list.
        bannerCategoriesForChooser = ids.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
    }

    /** Drops the values worked out from the texts, after a language change. */
    @JvmStatic
    fun clearCache() {
        // Only Date's cache is cleared; the switches and texts above keep their values across a
        // language change.
        com.talrerel.osmose.core.model.objects.server.Date.clearCache()
    }

    /** The POIs' configuration runs in the app (IN_APP_POI): a tapped configuration point keeps the panel's content. */
    @JvmStatic
    var isConfiguratorInAppPoiEnabled = false

    /** The configurator shows the project's photo album beside the 3D view. */
    @JvmStatic
    var isConfiguratorAlbumEnabled = false

    /** The configurator's catalog panel has a bookmarks tab. */
    @JvmStatic
    var isConfiguratorBookmarksEnabled = false

    /** The configurator shows the debug metrics overlay. */
    @JvmStatic
    var isMetricsDisplayEnabled = false
}
