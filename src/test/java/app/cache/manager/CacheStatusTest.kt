/*
 * Builds cache states directly in the cache manager's database and checks the status computed for
 * the default REQUIRED mode. Helpers mark the download and post-process as done, with a refresh
 * date a given number of days back, and add a document row that is required or not. The tests
 * cover download progress, refresh age, a user of another language and a stored autolog.
 */
package app.cache.manager

import android.content.ContentValues
import com.example.app.core.database.cache.Cache
import com.example.app.core.datalayer.download.DownloadMode
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules by which CacheManager.computeCacheStatus decides what the start does with the cache. */
@RunWith(RobolectricTestRunner::class)
class CacheStatusTest {
    private val manager get() = CacheHolder.instance!!.cacheManager
    private val day = 86_400L

    @Before
    fun setUp() {
        // These static caches would otherwise carry a previous test's user into this one.
        CacheManager.cachedAutologin = null
        CacheManager.cachedLanguageCode = null
    }

    @After
    fun tearDown() {
        // One test turns this global flag on, and it must not leak into later tests.
        ModelConfiguration.isSystematicUpdateSuggestionEnabled = false
    }

    private fun status(mode: DownloadMode = DownloadMode.REQUIRED) = manager.computeCacheStatus(mode, false)

    private fun cache(type: CacheManager.CacheType): Cache = manager.getOrCreateCache(type)

    private fun downloaded(daysAgo: Long) {
        CacheState.update(manager.database!!, isApiDownloadFinished = true, isPostProcessFinished = true)
        // Timestamps are in seconds, so daysAgo 31 gives now minus 2,678,400. Each call inserts
        // another row, and the asserts show the latest date deciding.
        manager.database!!.db.insert("refresh_dates", null, ContentValues().apply {
            put("table_name", "catalogs")
            put("timestamp", System.currentTimeMillis() / 1000 - daysAgo * day)
        })
    }

    private fun document(id: Long, required: Boolean) =
        cache(CacheManager.CacheType.DOCUMENTS).save(listOf(mapOf("_id" to id, "url" to "files/$id.png", "size" to 10L, "required" to required)))

    @Test
    fun theDownloadStateComesFirst() {
        // Checked in order: nothing downloaded, then API data without post-processing, then a
        // required file still missing.
        assertEquals(AppImplementation.EMPTY, status())
        CacheState.update(manager.database!!, isApiDownloadFinished = true, isPostProcessFinished = false)
        assertEquals(AppImplementation.NEEDS_POST_PROCESS, status())
        downloaded(daysAgo = 0)
        document(1, required = true)
        assertEquals(AppImplementation.FILES_TO_DOWNLOAD, status())
    }

    @Test
    fun theAgeOfTheLastRefreshDecides() {
        downloaded(daysAgo = 31)
        assertEquals(AppImplementation.OUTDATED, status())
        downloaded(daysAgo = 8)
        assertEquals(AppImplementation.REFRESH_RECOMMANDED, status())
        // Files that the mode leaves out cap the outdated limit at 7 days.
        document(2, required = false)
        assertEquals(AppImplementation.OUTDATED, status())
        downloaded(daysAgo = 1)
        assertEquals(AppImplementation.OK, status())
        ModelConfiguration.isSystematicUpdateSuggestionEnabled = true
        assertEquals(AppImplementation.REFRESH_RECOMMANDED, status())
    }

    @Test
    fun aUserOfAnotherLanguageIsWiped() {
        downloaded(daysAgo = 0)
        cache(CacheManager.CacheType.USER_INFOS).save(listOf(mapOf("_id" to 1L, "user_id" to "u", "language_code" to "fr")))

        // The other language makes the cache OUTDATED once and wipes the user infos and the
        // refresh dates, so the next status is EMPTY.
        assertEquals(AppImplementation.OUTDATED, status())
        assertEquals(0, cache(CacheManager.CacheType.USER_INFOS).rows().size)
        assertEquals(0L, manager.getLastRefreshTime(null))
        assertEquals(AppImplementation.EMPTY, status())
    }

    @Test
    fun aStoredAutologOtherThanTheConfiguredOneForcesADownload() {
        downloaded(daysAgo = 0)
        cache(CacheManager.CacheType.USER_INFOS).save(listOf(mapOf("_id" to 1L, "autolog" to "store-7", "language_code" to "en")))

        // Unlike the language case, the mismatch gives EMPTY at once, and it also clears the
        // refresh time.
        assertEquals(AppImplementation.EMPTY, status())
        assertEquals(0L, manager.getLastRefreshTime(null))
        assertEquals(AppImplementation.EMPTY, status())
    }
}
