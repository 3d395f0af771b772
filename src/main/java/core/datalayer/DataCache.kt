/*
 * Lazily builds and caches one DataLayer per DataLayerType, so each kind of data has a single
 * layer for a given DataCache. getData looks the type up in dataByType and, on a miss, calls the
 * enum entry's constructor reference with this cache and stores the result; every typed getter
 * goes through getData and casts to the class its entry constructs. A shared instance lives in the
 * companion and must be assigned before DataLayer's static helpers read it. The cache also carries
 * the database, the controller contract and a search field store.
 */
package core.datalayer

import core.datalayer.cached.AccessoryData
import core.datalayer.cached.AssemblyLocationData
import core.datalayer.cached.AssemblyThemeData
import core.datalayer.cached.AssemblyThemeLinkData
import core.datalayer.cached.CategoryStore
import core.datalayer.cached.CatalogData
import core.datalayer.cached.CollectionData
import core.datalayer.cached.DocumentData
import core.datalayer.cached.DressingThemeData
import core.datalayer.cached.DressingThemeLinkData
import core.datalayer.cached.DynamicFieldLinkData
import core.datalayer.cached.EcolixOptionData
import core.datalayer.cached.FurnitureData
import core.datalayer.cached.FurnitureVariantLinkData
import core.datalayer.cached.FurnitureVideoLinkData
import core.datalayer.cached.ItemVersionData
import core.datalayer.cached.LangData
import core.datalayer.cached.OptionData
import core.datalayer.cached.OptionItemData
import core.datalayer.cached.PredefinedProjectData
import core.datalayer.cached.PriceConfigurationData
import core.datalayer.cached.PriceConfigurationLinkData
import core.datalayer.cached.ProductSheetFieldData
import core.datalayer.cached.ServerCaptureStore
import core.datalayer.cached.ShadeCategoryData
import core.datalayer.cached.ShadeData
import core.datalayer.cached.StructureData
import core.datalayer.cached.TargetOverrideData
import core.datalayer.cached.UserInfosData
import core.datalayer.cached.VersionData
import core.datalayer.cached.ZoneData
import core.datalayer.cached.ZoneLinkData
import core.datalayer.database.Database
import core.datalayer.local.ConfigurationData
import core.datalayer.local.LocalTagData
import core.datalayer.local.PreferencesData
import core.datalayer.local.ProjectData
import core.datalayer.local.environment.EnvironmentData

/**
 * database is the store that PartAddingData and PartRemovingData reach through their controller to
 * look up configurations by id.
 */
class DataCache(
    val database: Database,
    val dataFactory: AppControllerContract
) {

    /**
     * Written only by getData within this class, which keeps one layer per DataLayerType; nothing
     * here removes entries, so layers live as long as the cache.
     */
    val dataByType = HashMap<DataLayerType, DataLayer>()
    /**
     * Created once with the cache and given this, so every holder of cacheHandle reaches this same
     * DataCache.
     */
    val cacheHandle = CacheHandle(this)

    /**
     * Keeps all [DataLayer] instances in a [HashMap]: the [DataLayer] for a [DataLayerType] is created on first
     * access and reused afterwards.
     */
    fun getData(dataLayerType: DataLayerType): DataLayer =
        dataByType[dataLayerType] ?: (dataLayerType.creator(this).also { dataByType[dataLayerType] = it })

    /**
     * The cast holds because ACCESSORIES is built by ::AccessoryData; if an enum entry's creator
     * changes class without its getter changing too, the getter throws ClassCastException.
     */
    fun getAccessories(): AccessoryData {
        return this.getData(DataLayerType.ACCESSORIES) as AccessoryData
    }

    fun getAssemblyLocations(): AssemblyLocationData {
        return this.getData(DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData
    }

    fun getAssemblyThemes(): AssemblyThemeData {
        return this.getData(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData
    }

    fun getCatalogs(): CatalogData {
        return this.getData(DataLayerType.CATALOGS) as CatalogData
    }

    fun getConfigurations(): ConfigurationData {
        return this.getData(DataLayerType.CONFIGURATIONS) as ConfigurationData
    }

    fun getDocuments(): DocumentData {
        return this.getData(DataLayerType.DOCUMENTS) as DocumentData
    }

    fun getDressingThemeLinks(): DressingThemeLinkData {
        return this.getData(DataLayerType.DRESSING_THEME_LINKS) as DressingThemeLinkData
    }

    fun getDressingThemes(): DressingThemeData {
        return this.getData(DataLayerType.DRESSING_THEMES) as DressingThemeData
    }

    fun getEcolixOptions(): EcolixOptionData {
        return this.getData(DataLayerType.ECOLIX_OPTIONS) as EcolixOptionData
    }

    fun getEnvironments(): EnvironmentData {
        return this.getData(DataLayerType.ENVIRONMENTS) as EnvironmentData
    }

    fun getFurnitures(): FurnitureData {
        return this.getData(DataLayerType.FURNITURES) as FurnitureData
    }

    fun getLocalTags(): LocalTagData {
        return this.getData(DataLayerType.LOCAL_TAGS) as LocalTagData
    }

    fun getOptionItems(): OptionItemData {
        return this.getData(DataLayerType.OPTION_ITEMS) as OptionItemData
    }

    fun getOptions(): OptionData {
        return this.getData(DataLayerType.OPTIONS) as OptionData
    }

    /**
     * Example: the first getShades call finds no SHADES key, builds ShadeData(this), stores and
     * returns it; later calls return that same object from dataByType.
     */
    fun getShades(): ShadeData {
        return this.getData(DataLayerType.SHADES) as ShadeData
    }

    fun getStructures(): StructureData {
        return this.getData(DataLayerType.STRUCTURES) as StructureData
    }

    fun getZones(): ZoneData {
        return this.getData(DataLayerType.ZONES) as ZoneData
    }

    /**
     * Built eagerly with the cache rather than through dataByType, so it is not a DataLayerType
     * entry and getData never creates it.
     */
    private val searchFields = com.talrerel.osmose.core.data.search.SearchFieldsStore()

    /** The search fields of the catalogs. */
    fun searchFieldsStore() = searchFields

    /**
     * instance is lateinit: reading it before it is assigned throws
     * UninitializedPropertyAccessException, and DataLayer's companion helpers all read it.
     */
    companion object {
        /** Globally shared instance. */
        lateinit var instance: DataCache
    }

    /**
     * Each entry holds a constructor reference taking the owning DataCache, which getData calls
     * only when dataByType has no layer for that entry. Entries such as CATEGORIES,
     * SERVER_CAPTURES and LANGS have no typed getter here and are fetched through getData with a
     * cast, as DataLayer's companion does for the first two.
     */
    enum class DataLayerType(val creator: (DataCache) -> DataLayer) {
        ACCESSORIES(::AccessoryData),
        ASSEMBLY_THEMES(::AssemblyThemeData),
        ASSEMBLY_THEME_LINKS(::AssemblyThemeLinkData),
        ASSEMBLY_LOCATIONS(::AssemblyLocationData),
        CATALOGS(::CatalogData),
        CATEGORIES(::CategoryStore),
        COLLECTIONS(::CollectionData),
        CONFIGURATIONS(::ConfigurationData),
        DOCUMENTS(::DocumentData),
        DRESSING_THEMES(::DressingThemeData),
        DRESSING_THEME_LINKS(::DressingThemeLinkData),
        DYNAMIC_FIELD_LINKS(::DynamicFieldLinkData),
        ECOLIX_OPTIONS(::EcolixOptionData),
        ENVIRONMENTS(::EnvironmentData),
        FURNITURES(::FurnitureData),
        FURNITURE_VARIANT_LINKS(::FurnitureVariantLinkData),
        FURNITURE_VIDEO_LINKS(::FurnitureVideoLinkData),
        ITEM_VERSIONS(::ItemVersionData),
        LANGS(::LangData),
        LOCAL_TAGS(::LocalTagData),
        OPTIONS(::OptionData),
        OPTION_ITEMS(::OptionItemData),
        PREDEFINED_PROJECT(::PredefinedProjectData),
        PREFERENCES(::PreferencesData),
        PRICE_CONFIGURATIONS(::PriceConfigurationData),
        PRICE_CONFIGURATION_LINKS(::PriceConfigurationLinkData),
        PRODUCT_SHEET_FIELDS(::ProductSheetFieldData),
        PROJECTS(::ProjectData),
        SERVER_CAPTURES(::ServerCaptureStore),
        SHADES(::ShadeData),
        SHADE_CATEGORIES(::ShadeCategoryData),
        STRUCTURES(::StructureData),
        TARGET_OVERRIDES(::TargetOverrideData),
        USER_INFOS(::UserInfosData),
        VERSION(::VersionData),
        ZONE_LINKS(::ZoneLinkData),
        ZONES(::ZoneData),
    }
}
