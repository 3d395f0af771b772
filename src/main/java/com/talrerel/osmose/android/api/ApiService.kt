/*
 * Declares Retrofit endpoints whose full or relative URL is supplied on each call through @Url, so
 * one interface serves many server paths. GET methods pass an optional query map, and POST methods
 * send a prebuilt RequestBody with optional headers. Object and list results come back as loosely
 * typed maps on a Flowable. Calls that only need a status return Single<Response<Void>>, which
 * delivers HTTP error codes as a value instead of an error.
 */
package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {
    @GET
    fun `object`(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): Flowable<Map<String, @JvmSuppressWildcards Any>>

    @GET
    fun objects(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): Flowable<List<Map<String, @JvmSuppressWildcards Any>>>

    @POST
    fun objectPost(@Url url: String, @HeaderMap headerMap: Map<String, String>?, @Body params: RequestBody): Flowable<Map<String, @JvmSuppressWildcards Any>>

    @POST
    fun objectsPost(@Url url: String, @HeaderMap headerMap: Map<String, String>?, @Body params: RequestBody): Flowable<List<Map<String, @JvmSuppressWildcards Any>>>

    @GET
    fun diff(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): Flowable<List<Map<String, @JvmSuppressWildcards Any>>>

    /**
     * Sends a form body. Retrofit repeats the ids[] field once for each list element and leaves it
     * out when the list is null.
     */
    @FormUrlEncoded
    @POST
    fun toRemove(
        @Url url: String,
        @Field("ids[]") ids: List<Long>?,
        @Field("last_update_date") lastUpdate: Long,
        @Field("application") app: String
    ): Flowable<Map<String, @JvmSuppressWildcards Any>>

    /**
     * Reports a finished download for the given application. Only the response status carries any
     * result.
     */
    @FormUrlEncoded
    @POST
    fun downloadCompleteEvent(@Url url: String, @Field("application") app: String): Single<Response<Void>>

    @GET
    fun version(
        @Url url: String,
        @Query("refresh") refresh: Boolean,
        @Query("application") app: String
    ): Flowable<Map<String, @JvmSuppressWildcards Any>>

    @POST
    fun quote(@Url url: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<Response<Void>>
}
