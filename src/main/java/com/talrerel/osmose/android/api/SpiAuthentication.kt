/*
 * Declares one POST to a fixed path that sends a raw request body and decodes the reply into a
 * map.
 */
package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface SpiAuthentication {
    @POST("api/auth/connectAutoWithAuthToken/")
    fun authentication(@Body guidAndLogin: RequestBody): Single<Map<String, @JvmSuppressWildcards Any>>
}
