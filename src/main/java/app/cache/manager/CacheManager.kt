/*
 * Owns one lazily built cache object per server data kind and decides, from stored state and
 * configuration, whether the local cache is usable, outdated or needs work. The CacheType enum
 * pairs each kind with its API endpoint and a factory, and getOrCreateCache memoizes the results
 * in cacheByType, which the typed provider accessors and table creation both read. Database
 * lifecycle hooks create the cache tables plus bookkeeping tables on creation and upgrade, and
 * queue refresh tasks through refreshCache. computeCacheStatus reads the shared cachedAutologin
 * and cachedLanguageCode in the companion object, and may trigger a forced refresh or wipe
 * bookkeeping rows when either changed.
 */
package app.cache.manager

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.documents.InternalType
import core.datalayer.DataCache
import core.datalayer.cached.UserInfosData
import com.example.app.core.datalayer.download.DownloadMode
import com.example.app.core.datalayer.providers.CacheHost
import com.example.app.core.datalayer.providers.cache.AccessoriesProvider
import com.example.app.core.datalayer.providers.cache.AssemblyLocationsProvider
import com.example.app.core.datalayer.providers.cache.AssemblyThemeLinksProvider
import com.example.app.core.datalayer.providers.cache.AssemblyThemesProvider
import com.example.app.core.datalayer.providers.cache.CatalogsProvider
import com.example.app.core.datalayer.providers.cache.CategoriesProvider
import com.example.app.core.datalayer.providers.cache.CollectionsProvider
import com.example.app.core.datalayer.providers.cache.DocumentsProvider
import com.example.app.core.datalayer.providers.cache.DynamicFieldLinksProvider
import com.example.app.core.datalayer.providers.cache.EcolixOptionsProvider
import com.example.app.core.datalayer.providers.cache.FurnitureVariantLinksProvider
import com.example.app.core.datalayer.providers.cache.FurnituresProvider
import com.example.app.core.datalayer.providers.cache.LangProvider
import com.example.app.core.datalayer.providers.cache.OptionItemsProvider
import com.example.app.core.datalayer.providers.cache.OptionsProvider
import com.example.app.core.datalayer.providers.cache.PredefinedProjectProvider
import com.example.app.core.datalayer.providers.cache.PriceConfigurationLinksProvider
import com.example.app.core.datalayer.providers.cache.PriceConfigurationsProvider
import com.example.app.core.datalayer.providers.cache.ProductSheetFieldsProvider
import com.example.app.core.datalayer.providers.cache.ServerCapturesProvider
import com.example.app.core.datalayer.providers.cache.ShadeCategoriesProvider
import com.example.app.core.datalayer.providers.cache.ShadesProvider
import com.example.app.core.datalayer.providers.cache.StructuresProvider
import com.example.app.core.datalayer.providers.cache.ThemeLinksProvider
import com.example.app.core.datalayer.providers.cache.ThemesProvider
import com.example.app.core.datalayer.providers.cache.VersionProvider
import com.example.app.core.datalayer.providers.cache.VersionedMediaProvider
import com.example.app.core.datalayer.providers.cache.ZonesProvider
import com.example.app.core.datalayer.providers.cache.ZoneLinksProvider
import com.example.app.core.datalayer.providers.cache.FurnitureVideoLinksProvider
import com.example.app.core.datalayer.providers.cache.UserInfosProvider
import com.example.app.core.datalayer.providers.cache.target.overrides.LocationOverridesProvider
import com.example.app.core.datalayer.providers.cache.target.overrides.ZoneOverridesProvider
import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.CacheManagerBase
import com.example.app.core.database.schema.SchemaStatements
import com.example.app.core.database.cache.AssemblyConfigurationCache
import com.example.app.core.database.cache.AssemblyLinkCache
import com.example.app.core.database.cache.AssemblyLocationCache
import com.example.app.core.database.cache.AssemblyLocationLinkCache
import com.example.app.core.database.cache.AssemblyThemeCache
import com.example.app.core.database.cache.AssemblyThemeLinkCache
import com.example.app.core.database.cache.Cache
import com.example.app.core.database.cache.CatalogCache
import com.example.app.core.database.cache.CatalogConfigurationCache
import com.example.app.core.database.cache.CatalogLangLinkCache
import com.example.app.core.database.cache.CategoryCache
import com.example.app.core.database.cache.CategoryCaptureLinkCache
import com.example.app.core.database.cache.CollectionCache
import com.example.app.core.database.cache.CompanyCache
import com.example.app.core.database.cache.DocumentCache
import com.example.app.core.database.cache.DressingConfigurationCache
import com.example.app.core.database.cache.DressingShadeLinkCache
import com.example.app.core.database.cache.DynamicFieldLinkCache
import com.example.app.core.database.cache.EcolixConfigurationMatchingCache
import com.example.app.core.database.cache.EcolixOptionCache
import com.example.app.core.database.cache.FurnitureCache
import com.example.app.core.database.cache.FurnitureVariantCache
import com.example.app.core.database.cache.FurnitureVariantLinkCache
import com.example.app.core.database.cache.FurnitureVideoLinkCache
import com.example.app.core.database.cache.HomepageCache
import com.example.app.core.database.cache.LangCache
import com.example.app.core.database.cache.OptionCache
import com.example.app.core.database.cache.OptionItemCache
import com.example.app.core.database.cache.PoiCache
import com.example.app.core.database.cache.PpoiCache
import com.example.app.core.database.cache.PredefinedProjectCache
import com.example.app.core.database.cache.PriceConfigurationCache
import com.example.app.core.database.cache.PriceConfigurationLinkCache
import com.example.app.core.database.cache.ProductSheetFieldCache
import com.example.app.core.database.cache.ServerCaptureCache
import com.example.app.core.database.cache.ShadeCategoryCache
import com.example.app.core.database.cache.ShadeCategoryLinkCache
import com.example.app.core.database.cache.StructureCache
import com.example.app.core.database.cache.TagCache
import com.example.app.core.database.cache.TagLinkCache
import com.example.app.core.database.cache.ThemeCache
import com.example.app.core.database.cache.ThemeLinkCache
import com.example.app.core.database.cache.TrendCache
import com.example.app.core.database.cache.UserInfosCache
import com.example.app.core.database.cache.VersionCache
import com.example.app.core.database.cache.VideoCache
import com.example.app.core.database.cache.ZoneCache
import com.example.app.core.database.cache.ZoneLinkCache
import com.example.app.core.database.cache.parts.AccessoryCache
import com.example.app.core.database.cache.parts.ShadeCache
import com.example.app.core.database.cache.target.overrides.LocationOverrideCache
import com.example.app.core.database.cache.target.overrides.ZoneOverrideCache
import com.example.app.core.database.cache.versions.PhotoVersionCache
import com.example.app.core.database.cache.versions.VideoVersionCache
import com.example.app.core.database.query.SelectQueryBuilder
import com.example.app.core.database.query.TrendCursor
import com.example.app.core.util.callback.ImageCallback
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

class CacheManager : CacheManagerBase(), CacheHost {

    /**
     * Holds at most one Cache per CacheType, filled on demand by getOrCreateCache; after
     * createTables has run it holds an entry for every type, because that loop touches each one.
     */
    @JvmField
    val cacheByType = HashMap<CacheType, Cache>()

    /**
     * Each constant's creator receives this manager and builds the cache with a data-layer type,
     * or with null for kinds that have no data-layer entry; PHOTO_VERSIONS and VIDEO_VERSIONS both
     * map to ITEM_VERSIONS, and LOCATION_OVERRIDES and ZONE_OVERRIDES both map to
     * TARGET_OVERRIDES.
     */
    enum class CacheType(val endpoint: APIEndpoint, val creator: (CacheManager) -> Cache) {
        ACCESSORIES(APIEndpoint.ACCESSORIES, { c -> AccessoryCache(c, DataCache.DataLayerType.ACCESSORIES) }),
        ASSEMBLY_CONFIGURATIONS(APIEndpoint.ASSEMBLY_CONFIGURATIONS, { c -> AssemblyConfigurationCache(c, null) }),
        ASSEMBLY_LINKS(APIEndpoint.ASSEMBLY_LINKS, { c -> AssemblyLinkCache(c, null) }),
        ASSEMBLY_LOCATIONS(APIEndpoint.ASSEMBLY_LOCATIONS, { c -> AssemblyLocationCache(c, DataCache.DataLayerType.ASSEMBLY_LOCATIONS) }),
        ASSEMBLY_LOCATION_LINKS(APIEndpoint.ASSEMBLY_LOCATION_LINKS, { c -> AssemblyLocationLinkCache(c, null) }),
        ASSEMBLY_THEMES(APIEndpoint.ASSEMBLY_THEMES, { c -> AssemblyThemeCache(c, DataCache.DataLayerType.ASSEMBLY_THEMES) }),
        ASSEMBLY_THEME_LINKS(APIEndpoint.ASSEMBLY_THEME_LINKS, { c ->
            AssemblyThemeLinkCache(
                c,
                DataCache.DataLayerType.ASSEMBLY_THEME_LINKS,
            )
        }),
        CATALOGS(APIEndpoint.CATALOGS, { c -> CatalogCache(c, DataCache.DataLayerType.CATALOGS) }),
        CATALOG_CONFIGURATIONS(APIEndpoint.CATALOG_CONFIGURATIONS, { c -> CatalogConfigurationCache(c, null) }),
        CATALOG_LANG_LINKS(APIEndpoint.CATALOG_LANG_LINKS, { c -> CatalogLangLinkCache(c, null) }),
        CATEGORIES(APIEndpoint.CATEGORIES, { c -> CategoryCache(c, DataCache.DataLayerType.CATEGORIES) }),
        CATEGORY_CAPTURE_LINK(APIEndpoint.CATEGORY_CAPTURES_LINKS, { c -> CategoryCaptureLinkCache(c, null) }),
        COLLECTIONS(APIEndpoint.COLLECTIONS, { c -> CollectionCache(c, DataCache.DataLayerType.COLLECTIONS) }),
        COMPANIES(APIEndpoint.COMPANIES, { c -> CompanyCache(c, null) }),
        DOCUMENTS(APIEndpoint.DOCUMENTS, { c -> DocumentCache(c, DataCache.DataLayerType.DOCUMENTS) }),
        DRESSING_CONFIGURATION(APIEndpoint.DRESSING_CONFIGURATION, { c -> DressingConfigurationCache(c, null) }),
        DRESSING_SHADE_LINKS(APIEndpoint.DRESSING_SHADE_LINKS, { c -> DressingShadeLinkCache(c, null) }),
        DYNAMIC_FIELD_LINK(APIEndpoint.DYNAMIC_FIELD_LINKS, { c ->
            DynamicFieldLinkCache(
                c,
                DataCache.DataLayerType.DYNAMIC_FIELD_LINKS,
            )
        }),
        ECOLIX_CONFIGURATION_MATCHING(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING, { c ->
            EcolixConfigurationMatchingCache(
                c,
                null,
            )
        }),
        ECOLIX_OPTIONS(APIEndpoint.ECOLIX_OPTIONS, { c -> EcolixOptionCache(c, DataCache.DataLayerType.ECOLIX_OPTIONS) }),
        FURNITURES(APIEndpoint.FURNITURES, { c -> FurnitureCache(c, DataCache.DataLayerType.FURNITURES) }),
        FURNITURE_VARIANTS(APIEndpoint.FURNITURE_VARIANTS, { c -> FurnitureVariantCache(c, null) }),
        FURNITURE_VARIANT_LINKS(APIEndpoint.FURNITURE_VARIANT_LINKS, { c ->
            FurnitureVariantLinkCache(
                c,
                DataCache.DataLayerType.FURNITURE_VARIANT_LINKS,
            )
        }),
        FURNITURE_VIDEO_LINKS(APIEndpoint.FURNITURE_VIDEO_LINKS, { c ->
            FurnitureVideoLinkCache(
                c,
                DataCache.DataLayerType.FURNITURE_VIDEO_LINKS,
            )
        }),
        HOMEPAGES(APIEndpoint.HOMEPAGES, { c -> HomepageCache(c, null) }),
        LANGS(APIEndpoint.LANGS, { c -> LangCache(c, DataCache.DataLayerType.LANGS) }),
        LOCATION_OVERRIDES(APIEndpoint.LOCATION_OVERRIDES, { c -> LocationOverrideCache(c, DataCache.DataLayerType.TARGET_OVERRIDES) }),
        OPTION(APIEndpoint.OPTIONS, { c -> OptionCache(c, DataCache.DataLayerType.OPTIONS) }),
        OPTION_ITEM(APIEndpoint.OPTION_ITEM, { c -> OptionItemCache(c, DataCache.DataLayerType.OPTION_ITEMS) }),
        PHOTO_VERSIONS(APIEndpoint.PHOTO_VERSION, { c -> PhotoVersionCache(c, DataCache.DataLayerType.ITEM_VERSIONS) }),
        POIS(APIEndpoint.POIS, { c -> PoiCache(c, null) }),
        PPOIS(APIEndpoint.PPOIS, { c -> PpoiCache(c, null) }),
        PREDEFINED_PROJECT(APIEndpoint.PREDEFINED_PROJECT, { c -> PredefinedProjectCache(c, DataCache.DataLayerType.PREDEFINED_PROJECT) }),
        PRICE_CONFIGURATION(APIEndpoint.PRICE_CONFIGURATION, { c ->
            PriceConfigurationCache(
                c,
                DataCache.DataLayerType.PRICE_CONFIGURATIONS,
            )
        }),
        PRICE_CONFIGURATION_LINK(APIEndpoint.PRICE_CONFIGURATION_LINK, { c ->
            PriceConfigurationLinkCache(
                c,
                DataCache.DataLayerType.PRICE_CONFIGURATION_LINKS,
            )
        }),
        PRODUCT_SHEET_FIELD(APIEndpoint.PRODUCT_SHEET_FIELDS, { c ->
            ProductSheetFieldCache(
                c,
                DataCache.DataLayerType.PRODUCT_SHEET_FIELDS,
            )
        }),
        SERVER_CAPTURES(APIEndpoint.SERVER_CAPTURES, { c -> ServerCaptureCache(c, DataCache.DataLayerType.SERVER_CAPTURES) }),
        SHADES(APIEndpoint.SHADES, { c -> ShadeCache(c, DataCache.DataLayerType.SHADES) }),
        SHADE_CATEGORIES(APIEndpoint.SHADE_CATEGORIES, { c -> ShadeCategoryCache(c, DataCache.DataLayerType.SHADE_CATEGORIES) }),
        SHADE_CATEGORY_LINKS(APIEndpoint.SHADE_CATEGORY_LINKS, { c -> ShadeCategoryLinkCache(c, null) }),
        STRUCTURES(APIEndpoint.STRUCTURES, { c -> StructureCache(c, DataCache.DataLayerType.STRUCTURES) }),
        TAGS(APIEndpoint.TAGS, { c -> TagCache(c, null) }),
        TAG_LINKS(APIEndpoint.TAG_LINKS, { c -> TagLinkCache(c, null) }),
        THEMES(APIEndpoint.THEMES, { c -> ThemeCache(c, DataCache.DataLayerType.DRESSING_THEMES) }),
        THEME_LINKS(APIEndpoint.THEME_LINKS, { c -> ThemeLinkCache(c, DataCache.DataLayerType.DRESSING_THEME_LINKS) }),
        TRENDS(APIEndpoint.TRENDS, { c -> TrendCache(c, null) }),
        USER_INFOS(APIEndpoint.USER_INFOS, { c -> UserInfosCache(c, DataCache.DataLayerType.USER_INFOS) }),
        VERSION(APIEndpoint.VERSION, { c -> VersionCache(c, DataCache.DataLayerType.VERSION) }),
        VIDEOS(APIEndpoint.VIDEOS, { c -> VideoCache(c, null) }),
        VIDEO_VERSIONS(APIEndpoint.VIDEO_VERSIONS, { c -> VideoVersionCache(c, DataCache.DataLayerType.ITEM_VERSIONS) }),
        ZONES(APIEndpoint.ZONES, { c -> ZoneCache(c, DataCache.DataLayerType.ZONES) }),
        ZONE_LINKS(APIEndpoint.ZONE_LINKS, { c -> ZoneLinkCache(c, DataCache.DataLayerType.ZONE_LINKS) }),
        ZONE_OVERRIDES(APIEndpoint.ZONE_OVERRIDES, { c -> ZoneOverrideCache(c, DataCache.DataLayerType.TARGET_OVERRIDES) }),
    }

    /**
     * Runs a [RefreshTask] on this cache manager.
     */
    private fun refreshCache(
        force: Boolean,
        cacheType: CacheType? = null,
        upgrade: Boolean = false,
        oldVersion: Int = 0,
    ) {
        // A null cacheType is passed through unchanged to the task, and force, upgrade and
        // oldVersion go in that order after the manager.
        runTask(RefreshTask(this@CacheManager, force, upgrade, oldVersion, cacheType))
    }

    /**
     * The refresh task is handed to runTask with upgrade set and the old schema version before any
     * table is created, and createTables then receives isUpgrade true so it can skip caches whose
     * tables already exist.
     */
    public override fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean {
        refreshCache(force = true, upgrade = true, oldVersion = oldVersion)
        createTables(true, oldVersion)
        return false
    }

    /**
     * Refreshes one cache type, or all when cacheType is null, routing any Exception thrown while
     * starting the task to errorHandler instead of letting it reach the caller.
     */
    fun refreshOrReport(
        force: Boolean,
        cacheType: CacheType?,
        errorHandler: ImageCallback<Throwable>,
    ) {
        try {
            refreshCache(force, cacheType)
        } catch (e: Exception) {
            errorHandler.call(e)
        }
    }

    /** The cache of [cacheType], as [getOrCreateCache] gives it. */
    fun get(cacheType: CacheType): Cache = getOrCreateCache(cacheType)

    /**
     * Builds a cache only on the first request for its type and stores it, so every later call,
     * including those from the provider accessors and createTables, returns that same instance.
     */
    fun getOrCreateCache(cacheType: CacheType): Cache {
        var cache = cacheByType[cacheType]
        if (cache == null) {
            cache = cacheType.creator.invoke(this)
            cacheByType[cacheType] = cache
        }
        return cache
    }

    /**
     * Each provider accessor fetches the shared instance and downcasts it to its concrete cache
     * class; if a creator in CacheType built a different class, the cast throws
     * ClassCastException.
     */
    override fun catalogs(): CatalogsProvider {
        return getOrCreateCache(CacheType.CATALOGS) as CatalogCache
    }

    override fun serverCaptures(): ServerCapturesProvider {
        return getOrCreateCache(CacheType.SERVER_CAPTURES) as ServerCaptureCache
    }

    override fun documents(): DocumentsProvider {
        return getOrCreateCache(CacheType.DOCUMENTS) as DocumentCache
    }

    override fun collections(): CollectionsProvider {
        return getOrCreateCache(CacheType.COLLECTIONS) as CollectionCache
    }

    override fun categories(): CategoriesProvider {
        return getOrCreateCache(CacheType.CATEGORIES) as CategoryCache
    }

    override fun structures(): StructuresProvider {
        return getOrCreateCache(CacheType.STRUCTURES) as StructureCache
    }

    /**
     * Passes isPostProcessFinished = true to CacheState.update on the open database; the non-null
     * assertion throws if no database is set.
     */
    public override fun reset() {
        CacheState.update(database!!, isPostProcessFinished = true)
    }

    override fun themes(): ThemesProvider {
        return getOrCreateCache(CacheType.THEMES) as ThemeCache
    }

    override fun shades(): ShadesProvider {
        return getOrCreateCache(CacheType.SHADES) as ShadeCache
    }

    override fun furnitures(): FurnituresProvider {
        return getOrCreateCache(CacheType.FURNITURES) as FurnitureCache
    }

    override fun videoVersions(): VersionedMediaProvider {
        return getOrCreateCache(CacheType.VIDEO_VERSIONS) as VideoVersionCache
    }

    override fun photoVersions(): VersionedMediaProvider {
        return getOrCreateCache(CacheType.PHOTO_VERSIONS) as PhotoVersionCache
    }

    /**
     * Unlike its neighbours, this accessor casts straight to the provider interface, so any cache
     * class that implements LangProvider is accepted.
     */
    override fun langs(): LangProvider {
        return getOrCreateCache(CacheType.LANGS) as LangProvider
    }

    override fun accessories(): AccessoriesProvider {
        return getOrCreateCache(CacheType.ACCESSORIES) as AccessoryCache
    }

    override fun version(): VersionProvider {
        return getOrCreateCache(CacheType.VERSION) as VersionCache
    }

    override fun zones(): ZonesProvider {
        return getOrCreateCache(CacheType.ZONES) as ZoneCache
    }

    override fun predefinedProject(): PredefinedProjectProvider {
        return getOrCreateCache(CacheType.PREDEFINED_PROJECT) as PredefinedProjectProvider
    }

    override fun priceConfigurations(): PriceConfigurationsProvider {
        return getOrCreateCache(CacheType.PRICE_CONFIGURATION) as PriceConfigurationCache
    }

    override fun priceConfigurationLink(): PriceConfigurationLinksProvider {
        return getOrCreateCache(CacheType.PRICE_CONFIGURATION_LINK) as PriceConfigurationLinkCache
    }

    override fun themeLinks(): ThemeLinksProvider {
        return getOrCreateCache(CacheType.THEME_LINKS) as ThemeLinkCache
    }

    override fun furnitureVideoLinks(): FurnitureVideoLinksProvider {
        return getOrCreateCache(CacheType.FURNITURE_VIDEO_LINKS) as FurnitureVideoLinkCache
    }

    override fun furnitureVariantLinks(): FurnitureVariantLinksProvider {
        return getOrCreateCache(CacheType.FURNITURE_VARIANT_LINKS) as FurnitureVariantLinkCache
    }

    override fun dynamicFieldLink(): DynamicFieldLinksProvider {
        return getOrCreateCache(CacheType.DYNAMIC_FIELD_LINK) as DynamicFieldLinkCache
    }

    override fun assemblyThemeLinks(): AssemblyThemeLinksProvider {
        return getOrCreateCache(CacheType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkCache
    }

    override fun assemblyThemes(): AssemblyThemesProvider {
        return getOrCreateCache(CacheType.ASSEMBLY_THEMES) as AssemblyThemeCache
    }

    override fun assemblyLocations(): AssemblyLocationsProvider {
        return getOrCreateCache(CacheType.ASSEMBLY_LOCATIONS) as AssemblyLocationCache
    }

    override fun userInfos(): UserInfosProvider {
        return getOrCreateCache(CacheType.USER_INFOS) as UserInfosCache
    }

    /**
     * Returns the newest refresh timestamp, for one table when tableName is given or across all
     * tables when it is null, and 0 when refresh_dates has no matching row.
     */
    fun getLastRefreshTime(tableName: String?): Long {
        val qb = SelectQueryBuilder(30, null)
        qb.select("refresh_dates", false, "timestamp")
        qb.from("refresh_dates")
        tableName?.let {
            qb.where("refresh_dates", "table_name", tableName)
        }
        // Sorting newest first lets the single moveToNext below read the maximum timestamp without
        // scanning further.
        qb.orderBy("refresh_dates", "timestamp", SelectQueryBuilder.Order.DESC)
        return database!!.query(qb, TrendCursor.Type.LONG).use {
            // computeCacheStatus multiplies this value by 1000 before comparing it with
            // System.currentTimeMillis, so the stored timestamps are treated as seconds.
            return if (it.moveToNext()) it.getLong(0) else 0
        }
    }

    override fun ecolixOptions(): EcolixOptionsProvider {
        return getOrCreateCache(CacheType.ECOLIX_OPTIONS) as EcolixOptionCache
    }

    override fun locationOverrides(): LocationOverridesProvider {
        return getOrCreateCache(CacheType.LOCATION_OVERRIDES) as LocationOverrideCache
    }

    override fun zoneOverrides(): ZoneOverridesProvider {
        return getOrCreateCache(CacheType.ZONE_OVERRIDES) as ZoneOverrideCache
    }

    override fun options(): OptionsProvider {
        return getOrCreateCache(CacheType.OPTION) as OptionCache
    }

    override fun optionItem(): OptionItemsProvider {
        return getOrCreateCache(CacheType.OPTION_ITEM) as OptionItemCache
    }

    override fun productSheetField(): ProductSheetFieldsProvider {
        return getOrCreateCache(CacheType.PRODUCT_SHEET_FIELD) as ProductSheetFieldCache
    }

    override fun zoneLinks(): ZoneLinksProvider {
        return getOrCreateCache(CacheType.ZONE_LINKS) as ZoneLinkCache
    }

    override fun shadeCategories(): ShadeCategoriesProvider {
        return getOrCreateCache(CacheType.SHADE_CATEGORIES) as ShadeCategoryCache
    }

    /**
     * A fresh database passes isUpgrade false, which makes isCachedJsonUsable false, so every
     * cache table is created.
     */
    public override fun onCreate() {
        createTables(false, 0)
    }

    /**
     * Checks run in a fixed precedence: an unfinished API download, a changed autologin or a
     * changed language return first, then unfinished post-processing, then pending files, and only
     * then the age of the last refresh decides OUTDATED, REFRESH_RECOMMANDED or OK.
     */
    fun computeCacheStatus(downloadMode: DownloadMode, force: Boolean): AppImplementation {
        val db = database!!
        val dbState =
            CacheState.currentDbState ?: CurrentDbStateLoader(db).invoke()
        var result: AppImplementation? = null
        if (!dbState.isApiDownloadFinished) {
            result = AppImplementation.EMPTY
        }
        // On the first call in the process the remembered autologin is seeded from stored user
        // infos, so a later configuration change can be detected against what the user last
        // connected with.
        if (cachedAutologin == null) {
            val data = DataCache.instance!!.getData(DataCache.DataLayerType.USER_INFOS) as UserInfosData
            data.load()
            // Init cachedAutologin with user infos, if any.
            cachedAutologin = data.userInfo?.autolog
        }
        if (cachedAutologin == null) {
            // Use configured autolog if user infos unavailable.
            cachedAutologin = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
            // A blank configured value is treated as absent, so blank and null compare equal in
            // the check below.
            if (cachedAutologin != null && cachedAutologin!!.isBlank()) {
                cachedAutologin = null
            }
        }
        val data = DataCache.instance!!.getData(DataCache.DataLayerType.USER_INFOS) as UserInfosData
        data.load()
        val autolog = data.userInfo?.autolog
        var configuredAutolog = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
        if (configuredAutolog != null && configuredAutolog.isBlank()) {
            configuredAutolog = null
        }
        // Example: remembered "A" and configured "B" differ, so "B" is remembered; if stored user
        // infos hold "A", a forced refresh of every cache is started and the folder images
        // controller is reset, and the status becomes EMPTY unless already set.
        if (cachedAutologin != configuredAutolog) {
            cachedAutologin = configuredAutolog
            if (autolog != null && autolog != configuredAutolog) {
                refreshCache(true)
                CacheHolder.instance!!.foldersImagesControllerBase.reset()
            }
            if (result == null) {
                result = AppImplementation.EMPTY
            }
        }
        // Seeded once per process from stored user infos, falling back to the configured language
        // code on the next line.
        if (cachedLanguageCode == null) {
            // Init languageCode with user infos, if any.
            cachedLanguageCode =
                (DataCache.instance!!.getData(DataCache.DataLayerType.USER_INFOS) as UserInfosData).languageCode()
        }
        cachedLanguageCode = cachedLanguageCode ?: Model.instance().text(Strings.LANGUAGE_CODE)
        val userInfosLang =
            (DataCache.instance!!.getData(DataCache.DataLayerType.USER_INFOS) as UserInfosData).languageCode()
        val configurationLang = Model.instance().text(Strings.LANGUAGE_CODE)
        // The comparison ignores case, so "FR" and "fr" count as the same language and trigger
        // nothing.
        if (!configurationLang.equals(cachedLanguageCode, ignoreCase = true)) {
            cachedLanguageCode = configurationLang
            // Only a stored user language that differs from the new configuration clears
            // user_infos, cache_state and refresh_dates; with no stored language the rows are kept
            // but the language-change callback still runs.
            if (userInfosLang != null && !userInfosLang.equals(configurationLang, ignoreCase = true)) {
                // Reset cache only if was connected in another language
                db.delete("user_infos", null)
                // The held state is cleared together with the cache_state rows so the next call
                // reloads it from the now empty table.
                CacheState.currentDbState = null
                db.delete("cache_state", null)
                db.delete("refresh_dates", null)
            }
            Model.controller().onLanguageChanged()
            if (result == null) {
                result = AppImplementation.OUTDATED
            }
        }
        // Any status set above returns here, so a language change always ends in EMPTY or OUTDATED
        // before the post-processing and age checks are reached.
        if (result != null) {
            return result
        }
        if (!dbState.isPostProcessFinished) {
            return AppImplementation.NEEDS_POST_PROCESS
        }
        if (DataCache.instance!!.getDocuments().needsDownload(downloadMode, force)) {
            return AppImplementation.FILES_TO_DOWNLOAD
        }

        // This is elapsed milliseconds since the last refresh of any table; with no refresh rows
        // the stored time is 0, so the elapsed time equals the current epoch time and exceeds any
        // positive limit.
        val lastUpdateDate = System.currentTimeMillis() - getLastRefreshTime(null) * 1000
        var daysBeforeOutdatedCache = ModelConfiguration.daysBeforeOutdatedCache
        // When the requested mode is not ALL but a full download would still fetch files, the
        // outdated limit is capped at seven days: 30 becomes 7, 3 stays 3, and 0 or a negative
        // value becomes 7.
        if (downloadMode != DownloadMode.ALL) {
            // Given download mode doesn't downloads all files and configuration tell there is files to download
            if (DataCache.instance!!
                .getDocuments()
                .needsDownload(DownloadMode.ALL, force)
            ) {
                daysBeforeOutdatedCache =
                    if (daysBeforeOutdatedCache <= 0) 7 else min(daysBeforeOutdatedCache, 7L)
            }
        }
        // Example: 7 days gives 7 * 86400000 = 604800000 ms.
        val maxLastUpdate = daysBeforeOutdatedCache * 86400000L // 1000 * 60 * 60 * 24
        // A limit of zero or less days gives maxLastUpdate below 1, which turns the outdated check
        // off.
        if (maxLastUpdate >= 1 && lastUpdateDate > maxLastUpdate) {
            return AppImplementation.OUTDATED
        }
        // A refresh is suggested when the elapsed time passes the suggestion threshold in days, or
        // always when systematic suggestions are enabled, even if the cache is recent.
        return if (lastUpdateDate > ModelConfiguration.daysBeforeRefreshSuggestion * 86400000L ||
            ModelConfiguration.isSystematicUpdateSuggestionEnabled
        ) {
            AppImplementation.REFRESH_RECOMMANDED
        } else {
            AppImplementation.OK
        }
    }

    /**
     * For documents only rows of the TALREREL internal type are listed, by internal_id. Other
     * tables list _id. A null id fails the non-null assertion.
     */
    fun listIds(tableName: String): List<Long> {
        // Ids are returned in the order the cursor yields them, and an empty table gives an empty
        // list.
        val ids: MutableList<Long> = ArrayList()
        database!!.query(
            if ("documents" == tableName) {
                // The builder is created inside each branch and only its final expression is
                // passed to query, so exactly one of the two queries runs.
                val sqb = SelectQueryBuilder(20, null)
                sqb.select(tableName, false, "internal_id")
                sqb.from(tableName)
                sqb.where("documents", "internal_type", InternalType.TALREREL.value())
                sqb
            } else {
                val sqb = SelectQueryBuilder(20, null)
                sqb.select(tableName, false, "_id")
                sqb.from(tableName)
                sqb
            }, TrendCursor.Type.LONG,
        )
            .use { cursor ->
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLongOrNull(0)!!)
                }
            }
        return ids
    }

    /**
     * Called with isUpgrade false on creation and true from onUpgrade, with the old schema version
     * that decides which tables must be rebuilt.
     */
    fun createTables(isUpgrade: Boolean, oldVersion: Int) {
        // create Cache tables
        for (ct in CacheType.values()) {
            // Each type is fetched through getOrCreateCache, so this loop also fills cacheByType
            // for every CacheType.
            val cache = getOrCreateCache(ct)
            // When cached JSON cannot be used every cache is created; otherwise a cache is created
            // only if its minimum version, floored at 96, is above oldVersion, e.g. oldVersion 100
            // skips a cache with minVersion 50 (96 is not above 100) but creates one with
            // minVersion 101.
            if (!isCachedJsonUsable(isUpgrade) || max(
                    96,
                    cache.minVersion(),
                ) > oldVersion
            ) {
                cache.create()
            }
        }
        val database = this.database!!
        // refresh_dates is created on a fresh database or when upgrading from a version below 96;
        // it stores one row per refresh with a table name and a timestamp.
        if (!isUpgrade || 96 > oldVersion) {
            database.execSql(
                "CREATE TABLE refresh_dates (" +
                        "_id INTEGER PRIMARY KEY" +
                        ",table_name VARCHAR" +
                        ",timestamp INTEGER" +
                        " )",
            )
            // The timestamp index serves the descending ORDER BY in getLastRefreshTime.
            database.execSql(
                "CREATE INDEX refresh_dates_timestamp_idx ON refresh_dates(timestamp)",
            )
        }
        // The held database state is dropped before cache_state is created so the next status
        // check reads it from the database.
        CacheState.currentDbState = null
        database.execSql(
            "CREATE TABLE cache_state (" +
                    "_id INTEGER PRIMARY KEY" +
                    ",is_api_download_finished BOOLEAN" +
                    ",is_post_process_finished BOOLEAN" +
                    ",last_json_size INTEGER" +
                    ",last_estimated_document_size INTEGER" +
                    " )",
        )
        // A generic scratch table with five columns each of long, text, real and boolean values,
        // created on both fresh creation and upgrade.
        database.execSql("CREATE TABLE TempRawData (" +
                "_id INTEGER PRIMARY KEY" +
                ",raw_long_1 INTEGER" +
                ",raw_long_2 INTEGER" +
                ",raw_long_3 INTEGER" +
                ",raw_long_4 INTEGER" +
                ",raw_long_5 INTEGER" +
                ",raw_string_1 TEXT" +
                ",raw_string_2 TEXT" +
                ",raw_string_3 TEXT" +
                ",raw_string_4 TEXT" +
                ",raw_string_5 TEXT" +
                ",raw_decimal_1 REAL" +
                ",raw_decimal_2 REAL" +
                ",raw_decimal_3 REAL" +
                ",raw_decimal_4 REAL" +
                ",raw_decimal_5 REAL" +
                ",raw_boolean_1 BOOLEAN" +
                ",raw_boolean_2 BOOLEAN" +
                ",raw_boolean_3 BOOLEAN" +
                ",raw_boolean_4 BOOLEAN" +
                ",raw_boolean_5 BOOLEAN" +
                " )")

        // Two more schema statements from SchemaStatements close table creation, run after the
        // cache and bookkeeping tables.
        database.execSql(SchemaStatements.TAGS_CREATE)
        database.execSql(SchemaStatements.CATALOG_CONFIGURATIONS_CREATE)
    }

    /**
     * Test if the JSON cached file can be used.
     *
     * @return true if JSON cached file can be used
     */
    fun isCachedJsonUsable(refresh: Boolean): Boolean {
        // Within createTables the refresh flag is isUpgrade, so a fresh database never keeps
        // cached JSON, while an upgrade keeps it only when the controller enables it.
        return refresh &&
                Model.controller().isCachedJsonEnabled()
    }

    /**
     * Shared by every CacheManager in the process; null means not yet seeded, and
     * computeCacheStatus both seeds them and overwrites them with the configured values when those
     * change.
     */
    companion object {
        @JvmField
        var cachedAutologin: String? = null

        @JvmField
        var cachedLanguageCode: String? = null
    }
}
