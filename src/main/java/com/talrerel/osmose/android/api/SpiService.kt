/*
 * Declares one POST to a fixed path that sends a map body and returns the decoded reply as a map.
 */
package com.talrerel.osmose.android.api

import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface SpiService {
    @POST("api/smo/import/documentImportTalrerelProject/")
    fun createProject(@Body sharedQuoteToken: Map<String, @JvmSuppressWildcards Any>): Single<Map<String, @JvmSuppressWildcards Any>>
}
