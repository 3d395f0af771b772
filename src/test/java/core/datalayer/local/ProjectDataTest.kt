/*
 * Works against the ProjectData store that DataCache returns for PROJECTS. Before each test, the
 * furniture cache holds a sofa at 900 (id 100) and a chair at 50 (id 101), and the cached project
 * order is invalidated. project() builds an unsaved project from those furnitures and can tag it
 * with a customer name. The tests save projects and read them back through findProject,
 * observeProjects, projects(search) and the PROJECT_SORTING preference.
 */
package core.datalayer.local

import app.base.common.storage.prefs.PreferenceStore
import app.cache.manager.CacheManager
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import core.datalayer.DataCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store of the projects: what it keeps, what it hands to observers, search and order. */
@RunWith(RobolectricTestRunner::class)
class ProjectDataTest {
    /**
     * The store is looked up on every access rather than kept in a field.
     */
    private val store get() = DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData

    @Before
    fun furnitures() {
        // Invalidating the order makes each test read the sorting preference as it currently
        // stands.
        ItemSorting.invalidateProjectSorting()
        CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.FURNITURES).save(listOf(
            mapOf("_id" to 100L, "name" to "Sofa", "catalog_id" to 1L, "price" to 900.0),
            mapOf("_id" to 101L, "name" to "Chair", "catalog_id" to 1L, "price" to 50.0)
        ))
    }

    /**
     * Each furniture id found in the cache becomes one configuration whose second argument counts
     * up from 1. A customer name becomes a CUSTOMER_NAME tag.
     */
    private fun project(name: String, vararg furnitureIds: Long, customer: String? = null) = Project(0L, name).apply {
        CacheHolder.instance!!.cacheManager.furnitures().furnitures(furnitureIds.toList())
            .forEachIndexed { i, furniture -> addConfiguration(Configuration(furniture, i + 1L)) }
        customer?.let { tags.add(LocalTag(it, LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)) }
    }

    @Test
    fun aSavedProjectComesBackWholeAndObserversSeeEachChange() {
        val seen = ArrayList<List<String>>()
        // The observer gets the current list at once and then the whole list after each change:
        // empty first, then [Den] after the save, then empty again after the delete.
        store.observeProjects(true, null).subscribe { list -> seen.add(list.map { it.name() }) }
        val id = store.saveProject(project("Den", 100L, 101L, customer = "Ann"))
        val found = store.findProject(id)!!
        assertEquals(listOf(100L, 101L), found.allConfigurations().map { it.furniture().id() })
        assertEquals("Ann", found.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)!!.name())
        store.deleteProjects(listOf(id)).subscribe()
        assertEquals(listOf(emptyList(), listOf("Den"), emptyList<String>()), seen)
    }

    @Test
    fun aSearchNeedsEveryFieldToMatch() {
        store.saveProject(project("Den", 100L, customer = "Ann"))
        store.saveProject(project("Dining", 101L, customer = "Bob"))
        val name = ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, SearchField.NAME)
        val price = ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 1, SearchField.PRICE)
        val customer = ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 2, SearchField.CUSTOMER)
        val search = ProjectSearch().apply { fields.addAll(listOf(name, price, customer)) }
        name.value = "d"
        // The value "d" matches both Den and Dining, so the contains match ignores case.
        assertEquals(setOf("Den", "Dining"), store.projects(search).map { it.name() }.toSet())
        price.max = 100.0
        // A maximum of 100 drops Den, whose sofa costs 900, and keeps Dining at 50.
        assertEquals(listOf("Dining"), store.projects(search).map { it.name() })
        customer.value = "ann"
        // "ann" would match Den's customer, but Den is already out on price and Dining's customer
        // is Bob, so no project passes all three fields.
        assertEquals(emptyList<String>(), store.projects(search).map { it.name() })
    }

    @Test
    fun theOrderFollowsThePreferenceAndAnUnknownOneFallsBackToTheDefault() {
        store.saveProject(project("B cheap", 101L).apply { lastUpdateDate = java.util.Date(2) })
        store.saveProject(project("A dear", 100L).apply { lastUpdateDate = java.util.Date(1) })
        // Writes the sorting ordinal, invalidates the cached order so the new value is read, and
        // returns the names in the order the store gives them.
        fun order(sorting: Int): List<String> {
            PreferenceStore.preferences.edit().putInt("PROJECT_SORTING", sorting).commit()
            ItemSorting.invalidateProjectSorting()
            return store.projects(null).map { it.name() }
        }
        // Descending price puts the 900 sofa first, and name order also puts "A dear" first.
        assertEquals(listOf("A dear", "B cheap"), order(ProjectSorting.LIST_PRICE_INVERSED.ordinal))
        assertEquals(listOf("A dear", "B cheap"), order(ProjectSorting.NAME.ordinal))
        // 99 is not a ProjectSorting ordinal. The fallback puts "B cheap", which has the later
        // lastUpdateDate, first.
        assertEquals(listOf("B cheap", "A dear"), order(99))
    }
}
