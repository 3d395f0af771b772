package com.example.app.core.datalayer.providers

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
import com.example.app.core.datalayer.providers.cache.FurnitureVideoLinksProvider
import com.example.app.core.datalayer.providers.cache.FurnituresProvider
import com.example.app.core.datalayer.providers.cache.LangProvider
import com.example.app.core.datalayer.providers.cache.target.overrides.LocationOverridesProvider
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
import com.example.app.core.datalayer.providers.cache.UserInfosProvider
import com.example.app.core.datalayer.providers.cache.VersionProvider
import com.example.app.core.datalayer.providers.cache.VersionedMediaProvider
import com.example.app.core.datalayer.providers.cache.ZoneLinksProvider
import com.example.app.core.datalayer.providers.cache.target.overrides.ZoneOverridesProvider
import com.example.app.core.datalayer.providers.cache.ZonesProvider

/**
 * Gives the readers of each table of the local cache.
 */
interface CacheHost {
    fun catalogs(): CatalogsProvider

    fun serverCaptures(): ServerCapturesProvider

    fun documents(): DocumentsProvider

    fun collections(): CollectionsProvider

    fun categories(): CategoriesProvider

    fun structures(): StructuresProvider

    fun themes(): ThemesProvider

    fun shades(): ShadesProvider

    fun furnitures(): FurnituresProvider

    fun videoVersions(): VersionedMediaProvider

    fun photoVersions(): VersionedMediaProvider

    fun langs(): LangProvider

    fun accessories(): AccessoriesProvider

    fun version(): VersionProvider

    fun zones(): ZonesProvider

    fun predefinedProject(): PredefinedProjectProvider

    fun priceConfigurations(): PriceConfigurationsProvider

    fun priceConfigurationLink(): PriceConfigurationLinksProvider

    fun themeLinks(): ThemeLinksProvider

    fun furnitureVideoLinks(): FurnitureVideoLinksProvider

    fun furnitureVariantLinks(): FurnitureVariantLinksProvider

    fun dynamicFieldLink(): DynamicFieldLinksProvider

    fun assemblyThemeLinks(): AssemblyThemeLinksProvider

    fun assemblyThemes(): AssemblyThemesProvider

    fun assemblyLocations(): AssemblyLocationsProvider

    fun userInfos(): UserInfosProvider

    fun ecolixOptions(): EcolixOptionsProvider

    fun locationOverrides(): LocationOverridesProvider

    fun zoneOverrides(): ZoneOverridesProvider

    fun options(): OptionsProvider

    fun optionItem(): OptionItemsProvider

    fun productSheetField(): ProductSheetFieldsProvider

    fun zoneLinks(): ZoneLinksProvider

    fun shadeCategories(): ShadeCategoriesProvider
}
