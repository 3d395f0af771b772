package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import q1.b.a.b.c0
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The path is relative, so it resolves against the base URL of the Retrofit instance that builds
 * this interface.
 */
interface SpiAuthentication {
    @POST("api/auth/connectAutoWithAuthToken/")
    fun authentication(@Body guidAndLogin: RequestBody): c0<Map<String, @JvmSuppressWildcards Any>>
}
