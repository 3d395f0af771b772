package com.talrerel.osmose.android.api

import q1.b.a.b.c0
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The relative path resolves against the base URL of the Retrofit instance that builds this
 * interface.
 */
interface SpiService {
    @POST("api/smo/import/documentImportTalrerelProject/")
    fun createProject(@Body sharedQuoteToken: Map<String, @JvmSuppressWildcards Any>): c0<Map<String, @JvmSuppressWildcards Any>>
}
