package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.os.Parcel
import app.cache.manager.CacheManager
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Section
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.server.Category
import core.datalayer.DataLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The navigation items of the catalog: which screen an item opens, and what a category opens. */
@RunWith(RobolectricTestRunner::class)
class CatalogItemTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun fillCache() {
        val manager = CacheHolder.instance!!.cacheManager
        manager.getOrCreateCache(CacheManager.CacheType.COMPANIES).save(listOf(mapOf("_id" to 1L)))
        manager.getOrCreateCache(CacheManager.CacheType.CATALOGS).save(listOf(
            mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L), mapOf("_id" to 2L, "name" to "Outlet")))
        manager.getOrCreateCache(CacheManager.CacheType.CATEGORIES).save(listOf(
            mapOf("_id" to 10L, "name" to "Sofas", "catalog_id" to 1L), mapOf("_id" to 12L, "name" to "Corner", "catalog_id" to 1L, "parent_id" to 10L),
            mapOf("_id" to 20L, "name" to "Sale", "catalog_id" to 2L)))
    }

    private fun category(id: Long) = DataLayer.categories().getCategory(id)!!

    @Test
    fun aCategoryOpensItsSubcategoriesOrItsProductsAndTheRootListsTheCatalogs() {
        val sofas = CatalogItem.createItem(context, null, category(10L), CatalogItem.EntryMode.CLASSIC)
        assertEquals(DisplayMode.DIRECT_CHILDREN to Section.CATEGORIES, sofas.displayMode to sofas.section)
        assertEquals(Section.FURNITURES, CatalogItem.createItem(context, sofas, category(12L), CatalogItem.EntryMode.HOME_SHORTCUT).section)
        assertEquals(Section.CATALOGS, CatalogItem.createRootItem(context).section)
        assertEquals(Section.FURNITURES, CatalogItem(DisplayMode.SEARCH_RESULTS).section)
        val parametric = Category(HashMap(category(10L).row).apply { put("parametric_entry_point", "DIMENSIONS") })
        val sizing = CatalogItem.createItem(context, null, parametric, CatalogItem.EntryMode.CLASSIC)
        assertEquals(listOf(DisplayMode.PARAMETRIC_DIMENSIONS, Section.OTHER, CatalogItem.ItemAction.DISPLAY_CATEGORY),
            listOf(sizing.displayMode, sizing.section, sizing.action))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aCategoryOfACatalogWithoutCompanyCannotOpen() {
        CatalogItem.createItem(context, null, category(20L), CatalogItem.EntryMode.CLASSIC)
    }

    @Test
    fun anItemComesBackFromAParcelWithoutItsConfiguration() {
        val item = CatalogItem(DisplayMode.DATASHEET, configurationPair = CatalogItem.ConfigurationPair(7L), label = "Oslo")
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = CatalogItem.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(DisplayMode.DATASHEET, 7L, "Oslo"), listOf(back.displayMode, back.configurationPair!!.furnitureId, back.label))
        assertNull(back.configuration)
    }
}
