package app.analytics2

import app.client.core.logic.controller.api.CatalogController
import app.client.core.logic.controller.services.catalog.CachedCatalog
import app.client.core.logic.controller.services.catalog.CatalogAccess
import app.client.core.logic.controller.services.catalog.CatalogAccessImpl
import app.client.core.logic.controller.services.config.ConfigCache
import app.client.core.logic.controller.services.config.ConfigCacheInterface
import app.client.core.logic.controller.services.datastore.DataStore
import app.client.core.logic.controller.services.datastore.DataStoreInterface
import app.client.core.logic.controller.services.grid.GridCache
import app.client.core.logic.controller.services.grid.GridCacheInterface
import app.client.core.logic.controller.services.hub.HubCache
import app.client.core.logic.controller.services.hub.HubCacheInterface
import app.client.core.logic.controller.services.shared.AppCache
import app.client.core.logic.controller.services.shared.AppCacheInterface
import app.base.common.storage.prefs.PreferenceStore
import app.core.offline.Availability
import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.core.database.CacheHolder
import core.datalayer.AppControllerContract
import core.datalayer.DataCache
import app.common.util.ObjectUtils
import app.client.core.logic.text.Labels
import app.client.core.ui.base.toolbar.config.DisplayConfiguration
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.state.ProjectState
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.DressingTheme
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.android.poldem.noeme.R
import android.content.Context
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.android.interfaces.controllers.ChooserListener
import app.cache.manager.CacheManager
import app.screenshot.ChooserConfiguration
import app.screenshot.ChooserConfiguration.ChooserCategory
import app.screenshot.ChooserConfiguration.ChooserItem
import app.screenshot.ChooserConfiguration.ChooserOption
import app.screenshot.ChooserConfiguration.ChooserPage
import app.screenshot.ChooserConfiguration.ChooserSection
import app.screenshot.ChooserConfiguration.ChooserTarget
import app.screenshot.LongSumReducer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal

/**
 * Holds the app-wide controllers and services, exposed through static members
 * to give a centralized access throughout the codebase.
 *
 * Also applies ModelConfiguration settings, including app-specific ones (through AppImplementation).
 */
class AppController(private val implementation: AppImplementation) : ControllerInterface,
  AppControllerContract {

  override fun sendApiCall(apiEndpoint: APIEndpoint, call: ApiCall, flag: Boolean) {
    CatalogController.forEndpoint(apiEndpoint).send(call, flag)
  }

  override fun accessoryConfigFor(
    accessoryId: Long, assemblyId: Long?
  ): AccessoryConfig {
    // A null assembly id yields NO_CONFIG without touching DataCache; a non-null one requires
    // DataCache.instance to be set. The accessory id is not used.
    return assemblyId?.let<Long, AccessoryConfig> { id ->
      DataCache.instance!!.getAssemblyThemes().accessoryConfig(id)
    } ?: AccessoryConfig.NO_CONFIG
  }

  override fun shadeConfigFor(dressingId: Long): ShadeConfig {
    return DataCache.instance!!.getDressingThemes()
      .shadeConfig(dressingId)
  }

  override fun isCachedJsonEnabled(): Boolean {
    return isFeatureEnabled(AppImplementation.FeatureFlag.ENABLE_CACHED_JSON)
  }

  override fun isCatalogAccessChooserEnabled(): Boolean {
    // Requires both the global setting and the cached JSON flag; either one off disables the
    // chooser.
    return ModelConfiguration.isCatalogAccessChooserEnabled && isCachedJsonEnabled()
  }

  override fun isStoreModeEnabled(): Boolean {
    return isFeatureEnabled(AppImplementation.FeatureFlag.ENABLE_STORE_MODE)
  }

  override fun isPreviewModeEnabled(): Boolean {
    return false
  }

  override fun isUsing3DToolbar(configuration: Configuration): Boolean {
    // Only a configuration with modular furniture uses the modular toolbar; no furniture falls
    // back to the default one.
    val toolbarConfig = if (configuration.hasFurniture() && configuration.furniture().isModular)
      modularToolbarLazy.value
    else
      defaultToolbarLazy.value

    return toolbarConfig.mode != DisplayConfiguration.ToolbarDisplayMode.NO_TOOLBAR
  }

  override fun mainCatalog(): Catalog {
    // Passes false to mainCatalog.
    return DataCache.instance!!.getCatalogs().mainCatalog(false)
  }

  override fun onLanguageChanged() {
    // Some language codes (e.g. french, different nuances) require an additional space before a colon.
    val languageCodesWithSpaceBeforeColon = listOf(
      "fr-fr", "fr-be", "fr-lu"
    )
    // Exact match on the full language code: "fr-ca" or a bare "fr" gets no space.
    val requiresSpaceBeforeColon = if (languageCodesWithSpaceBeforeColon.contains(
        Model.instance().text(Strings.LANGUAGE_CODE)
      )
    ) {
      " "
    } else {
      ""
    }
    // Cleared so cachedCatalogOrDefault falls back to the provider until a catalog is cached for
    // the new language.
    cachedCatalog = null
    // With "fr-fr" and a colon text of ":", this yields " :"; for other languages it is the colon
    // text alone.
    val inSpaceColon = requiresSpaceBeforeColon + Model.instance().text(Strings.COLON)

    // Labels and ObjectUtils share the same separator, so both change together on every language
    // switch.
    Labels.prefix = inSpaceColon
    ObjectUtils.separator = inSpaceColon

    ModelConfiguration.setBannerCategoriesForChooser(
      Model.instance()
        .text(Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER)
    )
    ModelConfiguration.bannerChooserTitle =
      Model.instance()
        .text(Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE)
        .trimIndent()
    ModelConfiguration.bannerAccessoryChooserTitle =
      Model.instance()
        .text(Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE)
        .trimIndent()
    ModelConfiguration.bannerProductChooserTitle =
      Model.instance()
        .text(Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE)
        .trimIndent()

    ModelConfiguration.sentenceEcotax =
      Model.instance()
        .text(Strings.SENTENCE_ECOTAX)
    // Runs last, after every language-dependent value above has been reassigned.
    ModelConfiguration.clearCache()
  }

  override fun onUserIdChanged(previousUserId: String?) {
    UserIdRelay.listener?.onUserIdChanged(previousUserId)
  }

  override fun quoteEndpoint(): String {
    // Exhaustive over QuoteMode, so a new mode fails to compile until it is mapped here.
    return when (getImplementation().quoteMode) {
      QuoteMode.REF_BY_IDS -> "quote_ref_by_ids"
      QuoteMode.QUOTES -> "quotes"
      QuoteMode.UNSUPPORTED -> "unsupported"
    }
  }

  /** Whether the local cache is older than the app allows. */
  fun isOutdated(): Boolean =
    CacheHolder.instance!!.cacheManager.computeCacheStatus(DownloadMode.REQUIRED, false) == app.cache.manager.AppImplementation.OUTDATED

  /** Makes the next download a full one rather than the changes since the last. */
  fun forceUpdate() = PreferenceStore.preferences.edit().putBoolean("FULL_DOWNLOAD", true).apply()

  /** The offline download: still to do while documents are missing, done when none is. */
  fun getOfflineAvailability(): Availability =
    if (DataCache.instance!!.getDocuments().needsDownload(DownloadMode.ALL, false)) Availability.ENABLED else Availability.DOWNLOADED

  fun isFeatureEnabled(flag: AppImplementation.FeatureFlag) =
    implementation.isEnabled(flag)

  /** Whether the app runs on its cached JSON data. */
  val isAppEnabled: Boolean
    get() = isCachedJsonEnabled()

  /** The project that the configurator shows, with its selection; null while none is open. */
  var projectState: ProjectState? = null

  fun hasProject(): Boolean = projectState != null

  fun project(): Project = projectState!!.project

  /** The app's analytics events. */
  val analytics get() = AnalyticsEvents

  /** Takes the projects' ticks (TickListener) while one is set; nothing in the app sets one. */
  var tickHandler: TickHandler? = null

  fun isActive(): Boolean = tickHandler != null

  fun handler(): TickHandler = tickHandler!!

  fun interface TickHandler {
    fun onTick(tick: Long)
  }

  /** The configurations that the configurator's recap lists; all the project's when null. */
  var recapOptions: com.talrerel.osmose.core.logic.data.options.ProjectOptions? = null

  /** Whether the configurator edits a stored project (its project menu then saves what is typed). */
  val isEditionMode: Boolean get() = projectState?.project?.isSavedForUser == true

  /** The open project's data as the configurator's loading reads it: [catalogAccess] under the names it calls. */
  val dataCache = ProjectData()

  inner class ProjectData {
    val database: CatalogAccess get() = catalogAccess
  }

  /** What the configurator loads, as the last launch asked for it (a plain request, kept, when none did). */
  fun loadingConfig(): ProjectRequest = ProjectLauncher.pending ?: ProjectRequest().also { ProjectLauncher.pending = it }

  /** The configurator's presenter. */
  fun configuratorPresenter() = com.talrerel.osmose.core.presentation.registry.Presenters.configurator()

  private val dataStore: DataStore = DataStore()
  private val configCache: ConfigCache = ConfigCache()
  private val gridCache: GridCache = GridCache()
  private val toolbox = app.configurator.model.toolbox.ToolboxController()

  /** The configurator's toolbox: what it shows. */
  fun toolboxController(): app.configurator.model.toolbox.ToolboxController = toolbox
  private val hubCache: HubCache = HubCache()
  private val appCache: AppCache = AppCache()

  private val catalogAccess: CatalogAccess =
    CatalogAccessImpl(appCache)

  companion object {
    /**
     * Reset when the language changes.
     */
    var cachedCatalog: CachedCatalog? = null

    // Both lazies belong to the companion, so each is resolved once per process from the
    // implementation current at first use; a later instance change does not refresh them.
    private val defaultToolbarLazy =
      lazy { getImplementation().getDefaultDisplayConfiguration() }
    private val modularToolbarLazy =
      lazy { getImplementation().getDisplayConfiguration() }

    /**
     * The cached catalog, or the provider's one when none is cached.
     */
    val cachedCatalogOrDefault: CachedCatalog
      get() {
        // Never null: when nothing is cached, the provider's catalog is returned, fresh on each
        // read.
        return cachedCatalog ?: CatalogProvider.provider()
      }

    // These accessors throw if instance has not been set; they return the services owned by the
    // current instance.
    val dataStore: DataStoreInterface
      get() {
        return instance!!.dataStore
      }

    val appCache: AppCacheInterface
      get() {
        return instance!!.appCache
      }

    val catalogAccess: CatalogAccess
      get() {
        return instance!!.catalogAccess
      }

    val hubCache: HubCacheInterface
      get() = instance!!.hubCache

    // Must be assigned before any accessor below or getImplementation is used; the apply*
    // functions instead return silently while it is null.
    var instance: AppController? = null

    /** The instance, which must be set. */
    @JvmStatic
    fun instance(): AppController = instance!!

    @JvmStatic
    fun get(): AppController = instance()

    /** The same as [instance], for the callers that name it so. */
    @JvmName("instanceOrFail")
    fun getInstance(): AppController = instance()

    /** ControlsMenu reaches the current project through the session: the instance. */
    @JvmStatic
    fun session(): AppController = instance()

    /** The same as [instance]: the state of the configurator that the part chooser reads. */
    @JvmStatic
    fun state(): AppController = instance()

    /** The catalogs' cache of the local database. */
    @JvmStatic
    fun cache(): com.example.app.core.database.cache.CatalogCache =
      com.talrerel.osmose.core.database.CacheHolder.instance!!.cacheManager.catalogs() as com.example.app.core.database.cache.CatalogCache

    /** The way the app sends a quote (the sender's), whose ordinal picks the direct-send button. */
    @JvmStatic
    fun version(): Enum<*> = app.client.main.shared.domain.services.Services.senderVersion()

    val gridCache: GridCacheInterface
      get() {
        return instance!!.gridCache
      }

    val configCache: ConfigCacheInterface
      get() {
        return instance!!.configCache
      }

    fun applyFeatureFlags() {
      // Without an instance, the ModelConfiguration values stay as they were.
      val appController = instance ?: return
      ModelConfiguration.isVuforiaDataNeeded =
        appController.implementation.isEnabled(AppImplementation.FeatureFlag.NEEDS_VUFORIA_DATA)
      ModelConfiguration.isARAvailable = appController.implementation.isArAvailable
      appController.implementation.host?.let {
        ModelConfiguration.isConfiguratorAlbumEnabled = it.getBooleanPreference(Preferences.FeatureFlag.CONFIGURATOR_ALBUM)
        ModelConfiguration.isConfiguratorBookmarksEnabled = it.getBooleanPreference(Preferences.FeatureFlag.BUTTON_BOOKMARKS)
        ModelConfiguration.isMetricsDisplayEnabled = it.getBooleanPreference(Preferences.FeatureFlag.METRICS_DISPLAY)
      }
    }

    fun applyArMode() {
      if (instance == null) return
      // Uses reference equality on the enum, which for enum constants is the same as ==.
      ModelConfiguration.areFurnitureReferencesHidden =
        CatalogController.currentSettings().apiMode === ApiMode.HOME_BY_ME
    }

    fun applyScreenshotSettings() {
      val appController = instance ?: return
      val enabledFlag = AppImplementation.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED
      ModelConfiguration.isScreenshotGenerator = appController.implementation.isEnabled(enabledFlag)
      val transparent = AppImplementation.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS
      ModelConfiguration.isScreenshotGeneratorTransparent =
        appController.implementation.isEnabled(transparent)

      // The empty-model texts are loaded only while the generator is on; turning it off leaves the
      // previous texts in place.
      if (ModelConfiguration.isScreenshotGenerator) {
        ModelConfiguration.screenshotatorEmptyG3dj = Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_G3DJ)
        ModelConfiguration.screenshotatorEmptyI3db = Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_I3DB)
      }
    }

    /** Told when a setting that the 3D screen reads changes; the 3D screen sets it while it shows. */
    var settingsChangedListener: (() -> Unit)? = null

    /** A setting changed: the screenshot settings are applied again, then the listener is told. */
    @JvmStatic
    fun onSettingsChanged() {
      applyScreenshotSettings()
      settingsChangedListener?.invoke()
    }

    fun getImplementation(): AppImplementation {
      return instance!!.implementation
    }

    /** The same as [getImplementation]. */
    @get:JvmName("implementation")
    val implementation: AppImplementation
      get() = getImplementation()

    private val syncCache = app.client.core.logic.controller.services.sync.SyncCache()

    /** The sync of the user's projects. */
    fun syncCache() = syncCache
  }

  /** The 3D scene: its mode and the AR states that the 3D view hears. */
  fun scene() = engine.scene.SceneBridge
  /** Hands the user's request [type] to the configurator. */
  fun sendEvent(type: app.events.AppEvent.Type) =
    com.talrerel.osmose.core.presentation.registry.Presenters.configurator().onEvent(type)

  private val registered = LinkedHashSet<Any>()

  /** Screens that follow the configuration (the part chooser). */
  fun register(listener: Any) {
    registered.add(listener)
  }

  fun unregister(listener: Any) {
    registered.remove(listener)
  }

  /** The configuration changed: the configurator's screen shows it again (title, price, recap). */
  fun refresh() = configuratorPresenter().refreshViews()

  fun configurator() = configuratorPresenter()

  private val chooser = Chooser()

  /** The part chooser's state in the configuration. */
  fun chooser() = chooser

  /** The part chooser's choices: what it offers on a target, and what the configurations take. */
  class Chooser {
    /** The target of an accessory's shades: the accessory, on its part. */
    fun targetFor(accessory: Accessory, partId: Long) =
      ChooserTarget(accessory.id(), partId, partId, ChooserTarget.Type.ACCESSORY, accessory)

    private fun cache(type: CacheManager.CacheType) = CacheHolder.instance!!.cacheManager.get(type)

    /** The rows of [type] that the link table [links] joins to [id], from its column [from] to [to]. */
    internal fun linked(links: CacheManager.CacheType, from: String, id: Long, to: String, type: CacheManager.CacheType) =
      cache(links).rows("$from = ?", id).flatMap { cache(type).rows("_id = ?", it[to]) }

    private fun configurationOf(target: ChooserTarget) = instance().project().configuration(target.configurationId)

    /** The dressing themes of the target's furniture. */
    internal fun themesOf(target: ChooserTarget) = themesOf(configurationOf(target))

    private fun themesOf(configuration: Configuration?) = configuration?.takeIf { it.hasFurniture() }?.let {
      linked(CacheManager.CacheType.THEME_LINKS, "furniture_id", it.furniture().id(), "theme_id", CacheManager.CacheType.THEMES).map(::DressingTheme)
    }.orEmpty()

    internal fun shadesOf(themeId: Long) =
      linked(CacheManager.CacheType.DRESSING_SHADE_LINKS, "theme_id", themeId, "shade_id", CacheManager.CacheType.SHADES).map(::Shade)

    fun accessorySection(target: ChooserTarget): Maybe<ChooserSection> =
      Maybe.just(ChooserSection(target, listOf(ChooserOption(target.partId, null))))

    /** A tab for each dressing theme of the furniture whose shades are configured. */
    fun shadeSection(target: ChooserTarget): Maybe<ChooserSection> = Maybe.fromCallable {
      ChooserSection(target, configurableThemes(target).map { ChooserOption(it.id(), it.name(), true) })
    }

    private fun configurableThemes(target: ChooserTarget) = themesOf(target).filter { instance().shadeConfigFor(it.id()) == ShadeConfig.CONFIGURABLE }

    /** The categories of the shades that [target] offers. */
    fun shadeCategoryIds(target: ChooserTarget) = configurableThemes(target).flatMap { shadesOf(it.id()) }.mapNotNull { it.categoryId() }.distinct()

    /** The shades' search: a switch a shade category, then a text that their names contain. */
    fun shadeSearch(context: Context) = ShadeSearch(cache(CacheManager.CacheType.SHADE_CATEGORIES).rows().map(::ShadeCategory)
      .mapIndexed { position, category -> SearchItemBasic(category.name(), position, category) } + SearchItemString(context.getString(R.string.name)))

    fun themeSection(target: ChooserTarget): Maybe<ChooserSection> =
      Maybe.just(ChooserSection(target, listOf(ChooserOption(target.partId, null))))

    fun accessoriesPage(section: ChooserSection): Single<ChooserPage> = Single.fromCallable {
      val option = section.options.first()
      val furniture = configurationOf(section.target)?.furniture()
      val accessories = furniture?.let {
        linked(CacheManager.CacheType.ASSEMBLY_LOCATION_LINKS, "furniture_id", it.id(), "accessory_id", CacheManager.CacheType.ACCESSORIES)
      }.orEmpty().map(::Accessory)
      ChooserPage(ChooserConfiguration.Mode.ACCESSORIES, listOf(ChooserCategory(option, null, accessories.map { ChooserItem(it, null, option.id) })), null)
    }

    /** A category of shades for each tab; the page is named after its one tab, or [R.string.shades] with several. */
    fun shadesPage(section: ChooserSection, surfaceToFill: BigDecimal?, withSearch: Boolean): Single<ChooserPage> = Single.fromCallable {
      val categories = section.options.map { option ->
        ChooserCategory(option, option.title, shadesOf(option.id).map { ChooserItem(it, null, option.id) })
      }
      ChooserPage(ChooserConfiguration.Mode.SHADES, categories, categories.singleOrNull()?.title)
    }

    fun themesPage(section: ChooserSection): Single<ChooserPage> = Single.fromCallable {
      val option = section.options.first()
      ChooserPage(ChooserConfiguration.Mode.THEMES, listOf(ChooserCategory(option, null, themesOf(section.target).map { ChooserItem(null, it, option.id) })), null)
    }

    /** The shades of all the tabs that [search] finds, counted tab by tab. */
    fun shadesSearchCount(section: ChooserSection, search: ShadeSearch): Single<Long> =
      Flowable.fromIterable(section.options).map { shadesOf(it.id).count(search::matches).toLong() }.reduce(0L, LongSumReducer.instance)

    fun themesSearchCount(section: ChooserSection): Single<Long> = Single.fromCallable { themesOf(section.target).size.toLong() }

    private fun isApplied(configuration: Configuration?, item: PartChooserItem) = configuration != null && when (val part = if (item.type() == PartChooserItem.Type.THEME) item.theme() else item.part()) {
      is Shade -> configuration.shades[(item as ChooserItem).sectionId] == part
      is Accessory -> part in configuration.accessories
      else -> configuration.theme == part
    }

    private fun applied(section: ChooserSection, categories: List<ChooserCategory>) =
      configurationOf(section.target).let { configuration -> categories.flatMap { it.items }.filter { isApplied(configuration, it) } }

    fun selectedAccessories(section: ChooserSection, categories: List<ChooserCategory>) = applied(section, categories)

    fun selectedShades(section: ChooserSection, categories: List<ChooserCategory>) = applied(section, categories)

    fun selectedThemes(categories: List<ChooserCategory>) =
      categories.flatMap { it.items }.filter { item -> instance().project().allConfigurations().any { isApplied(it, item) } }

    /**
     * Applies [item] to the section's configuration (else [current]), a shade to every configuration
     * that offers its theme while the chooser's apply-everywhere switch is on: its price and the screen follow.
     */
    fun addItem(item: PartChooserItem, section: ChooserSection, current: Configuration?) {
      val configuration = configurationOf(section.target) ?: current ?: return
      when (val part = if (item.type() == PartChooserItem.Type.THEME) item.theme() else item.part()) {
        is Shade -> {
          val theme = (item as ChooserItem).sectionId
          val everywhere = instance().configurator().controller.withCache { it.configurationFlags.applyEverywhere }
          (if (everywhere) instance().project().allConfigurations().filter { c -> themesOf(c).any { it.id() == theme } } else listOf(configuration)).forEach { it.shades[theme] = part }
        }
        is Accessory -> configuration.accessories.add(part)
        else -> configuration.theme = part as DressingTheme
      }
      instance().refresh()
    }

    /** Takes [item] off the configurations that have it. */
    fun removeItem(item: PartChooserItem) {
      for (configuration in instance().project().allConfigurations()) {
        if (!isApplied(configuration, item)) continue
        when (val part = if (item.type() == PartChooserItem.Type.THEME) item.theme() else item.part()) {
          is Shade -> configuration.shades.remove((item as ChooserItem).sectionId)
          is Accessory -> configuration.accessories.remove(part)
          else -> configuration.theme = null
        }
      }
      instance().refresh()
    }

    fun removeAccessory(item: PartChooserItem) = removeItem(item)
  }

  /** The chooser's [accessory] was chosen: the choosers follow, and show its shades when [openLateralChooser] and it has some. */
  fun selectAccessory(accessory: Accessory, added: Boolean, openLateralChooser: Boolean) {
    for (listener in registered.filterIsInstance<ChooserListener>()) {
      listener.onAccessorySelected(accessory)
      if (openLateralChooser) listener.onAccessoryApplied(accessory)
    }
    val configuration = projectState?.selectedConfiguration() ?: return
    if (openLateralChooser && accessory.hasShades()) configurator().view?.showCategoryChooser(
      ConfigurationViewCategoryChooser(configuration.instanceId(), chooser.shadeCategoryIds(chooser.targetFor(accessory, configuration.instanceId()))))
  }
}
