package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import q1.b.a.b.c0
import q1.b.a.b.i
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
    fun `object`(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): i<Map<String, @JvmSuppressWildcards Any>>

    @GET
    fun objects(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): i<List<Map<String, @JvmSuppressWildcards Any>>>

    @POST
    fun objectPost(@Url url: String, @HeaderMap headerMap: Map<String, String>?, @Body params: RequestBody): i<Map<String, @JvmSuppressWildcards Any>>

    @POST
    fun objectsPost(@Url url: String, @HeaderMap headerMap: Map<String, String>?, @Body params: RequestBody): i<List<Map<String, @JvmSuppressWildcards Any>>>

    @GET
    fun diff(@Url url: String, @QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): i<List<Map<String, @JvmSuppressWildcards Any>>>

    @FormUrlEncoded
    @POST
    fun toRemove(
        @Url url: String,
        @Field("ids[]") ids: List<Long>?,
        @Field("last_update_date") lastUpdate: Long,
        @Field("application") app: String
    ): i<Map<String, @JvmSuppressWildcards Any>>

    @FormUrlEncoded
    @POST
    fun downloadCompleteEvent(@Url url: String, @Field("application") app: String): c0<Response<Void>>

    @GET
    fun version(
        @Url url: String,
        @Query("refresh") refresh: Boolean,
        @Query("application") app: String
    ): i<Map<String, @JvmSuppressWildcards Any>>

    @POST
    fun quote(@Url url: String, @Body body: Map<String, @JvmSuppressWildcards Any>): c0<Response<Void>>
}
