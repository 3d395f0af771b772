/*
 * Keeps one Retrofit client of the backend, rebuilt when the configured address changes, and
 * drives the API part of the download. refreshApi walks the endpoints in CatalogController's
 * order, and refreshEndpoint fetches each one into its cache table. markRefreshed then records the
 * time, so the next run asks only for changes. After each endpoint, DownloadState moves forward
 * and the progress is emitted. The shared OkHttpClient also serves FileDownloader, while resolve
 * and downloadComplete reuse the address, client and application name of the last service call.
 */
package app.base.shared.android.data

import android.content.ContentValues
import android.content.Context
import app.base.common.storage.prefs.PreferenceStore
import app.base.shared.model.logic.download.ApiInfo
import app.base.shared.model.logic.download.CatalogController
import app.base.shared.model.logic.download.DownloadState
import app.base.shared.model.logic.exceptions.FatalApiException
import app.cache.manager.CacheState
import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Downloads the backend's data into the local cache: each endpoint's rows go to its table, the
 * whole rows on the first download, then only the changed and the removed ones.
 */
object AndroidDataManager {

    /**
     * One client for the whole process, built on first use, so the Retrofit calls and
     * FileDownloader's document requests share its connection pool.
     */
    @JvmStatic
    val client: OkHttpClient by lazy { OkHttpClient() }

    private var service: ApiService? = null
    private var serviceBaseUrl: String? = null
    /**
     * The package name, sent as the application parameter of every request; it stays empty until
     * service runs once.
     */
    private var application = ""

    /**
     * The backend's address: the API_BASE_URL preference, else the api_base_url resource. It is set
     * on this device, so none is written in the code.
     */
    @JvmStatic
    fun baseUrl(context: Context): String =
        PreferenceStore.apiBaseUrl() ?: context.getString(R.string.api_base_url)

    /** The client of the backend at the address set now. */
    @JvmStatic
    fun service(context: Context): ApiService {
        application = context.packageName
        val baseUrl = baseUrl(context)
        // Rejected here, so the caller gets a FatalApiException rather than Retrofit's own
        // rejection of the address.
        if (baseUrl.isEmpty()) throw FatalApiException("No backend address is set")
        // Rebuilt only on the first call or when the preference now points elsewhere, so a changed
        // API_BASE_URL applies at the next download.
        if (service == null || serviceBaseUrl != baseUrl) {
            service = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            serviceBaseUrl = baseUrl
        }
        return service!!
    }

    /** The client built by the last download. */
    @JvmStatic
    fun currentService(): ApiService = service ?: throw FatalApiException("The backend is not reached yet")

    /** [url] as an absolute address: a relative one is on the backend (the last download's, else the set one). */
    @JvmStatic
    fun resolve(url: String): String = (serviceBaseUrl ?: PreferenceStore.apiBaseUrl())?.toHttpUrlOrNull()?.resolve(url)?.toString() ?: url

    /**
     * Downloads the endpoints from the one of [apiInfo] to the last, and then marks the API part
     * of the download as finished. Emits the progress after each endpoint. Only a download that
     * starts anew (FULL_DOWNLOAD: the first one, after a wipe or a logout; an empty cache is
     * unfinished already) marks the API unfinished, so a failed refresh keeps the cache usable.
     */
    @JvmStatic
    fun refreshApi(context: Context, apiInfo: ApiInfo, partial: Boolean): Flowable<Int> {
        val endpoints = CatalogController.endpoints()
        // defer reads the address, the database and FULL_DOWNLOAD at subscription rather than when
        // refreshApi is called, so a resubscription sees the settings of that moment.
        return Flowable.defer {
            val api = service(context)
            val database = CacheHolder.instance!!.cacheManager.database!!
            // partial is a resume, which leaves both flags as they are.
            if (!partial && PreferenceStore.getBoolean(context, "FULL_DOWNLOAD")) CacheState.update(database, isApiDownloadFinished = false, isPostProcessFinished = false)
            // Resumes at apiInfo's endpoint, which must be in the list. With VERSION, USER_INFOS,
            // A, B, starting at A drops the first two. concatMap runs one endpoint at a time; an
            // error stops the rest, and the completion step below is then skipped.
            Flowable.fromIterable(endpoints.drop(endpoints.indexOf(apiInfo.endpoint)))
                .concatMap { endpoint ->
                    refreshEndpoint(api, CatalogController.apiInfo(endpoint)).andThen(Flowable.fromCallable {
                        DownloadState.setCurrentEndpoint(endpoint)
                        // setCurrentEndpoint puts the start at this endpoint's own start, and one
                        // endpoint's share is added, so the emitted value is its end. With 10
                        // endpoints, index 2 gives 800*2/10 = 160, then 160 + 80 = 240.
                        DownloadState.stepOffset = DownloadState.API_RANGE / endpoints.size
                        DownloadState.updateProgress()
                        DownloadState.computeProgress(false)
                    })
                }
                .concatWith(Completable.fromAction {
                    // Reached only when every endpoint succeeded. Clearing FULL_DOWNLOAD after it
                    // makes the next run a refresh.
                    CacheState.update(database, isApiDownloadFinished = true, isPostProcessFinished = false)
                    PreferenceStore.putBoolean(context, "FULL_DOWNLOAD", false)
                })
        }.subscribeOn(Schedulers.io())
    }

    /** Downloads one endpoint into its table and stores when. */
    private fun refreshEndpoint(api: ApiService, apiInfo: ApiInfo): Completable = Completable.defer {
        val manager = CacheHolder.instance!!.cacheManager
        // first throws when no cache type serves the endpoint, so every downloaded endpoint needs
        // a CacheType.
        val cacheType = app.cache.manager.CacheManager.CacheType.values().first { it.endpoint == apiInfo.endpoint }
        val cache = manager.getOrCreateCache(cacheType)
        val lastRefresh = manager.getLastRefreshTime(cache.table)
        // Taken in seconds before the request, so rows that change while it runs are asked for
        // again by the next diff instead of being missed.
        val startedAt = System.currentTimeMillis() / 1000
        val url = "api/" + apiInfo.apiName
        val params = mapOf<String, Any>("application" to application)
        val download: Completable = when {
            // The version call is told whether this table was refreshed before, and its single
            // answer is saved as one row.
            apiInfo.endpoint == APIEndpoint.VERSION ->
                api.version(url, lastRefresh > 0, application).doOnNext { cache.save(listOf(it)) }.ignoreElements()
            apiInfo.endpoint == APIEndpoint.USER_INFOS ->
                api.`object`(url, params).doOnNext {
                    manager.database!!.delete(cache.table, null)
                    cache.save(listOf(it))
                    // The user's row replaces the whole table. The controller gets the id, with
                    // secondary_user_id taking precedence over user_id when present.
                    Model.controller().onUserIdChanged((it["secondary_user_id"] ?: it["user_id"])?.toString())
                }.ignoreElements()
            // A table refreshed before takes two requests. The first saves the rows changed since
            // lastRefresh. The second sends the ids held locally and removes those the backend
            // lists under ids; a missing list removes nothing.
            lastRefresh > 0 ->
                api.diff("$url/diff", params + ("last_update_date" to lastRefresh)).doOnNext { cache.save(it) }.ignoreElements()
                    .andThen(api.toRemove("$url/to_remove", manager.listIds(cache.table), lastRefresh, application)
                        .doOnNext { answer -> cache.remove((answer["ids"] as? List<*>).orEmpty().map { (it as Number).toLong() }) }
                        .ignoreElements())
            else ->
                api.objects(url, params).doOnNext {
                    manager.database!!.delete(cache.table, null)
                    cache.save(it)
                }.ignoreElements()
        }
        // The time is stored only once the download has completed, so a failed endpoint keeps its
        // old time and is asked again from the same point.
        download.andThen(Completable.fromAction { markRefreshed(cache.table, startedAt) })
    }

    /** Stores [timestamp] as the last refresh of [table], in seconds. */
    private fun markRefreshed(table: String, timestamp: Long) {
        val database = CacheHolder.instance!!.cacheManager.database!!
        // Delete then insert keeps at most one row per table.
        database.delete("refresh_dates", "table_name = ?", table)
        database.db.insert("refresh_dates", null, ContentValues().apply {
            put("table_name", table)
            put("timestamp", timestamp)
        })
    }

    /** Tells the backend that this device has downloaded everything. */
    @JvmStatic
    fun downloadComplete() {
        // Blocks the calling thread until the backend answers, using the client and application of
        // the last service call.
        service!!.downloadCompleteEvent("api/download_complete", application).blockingGet()
    }
}
