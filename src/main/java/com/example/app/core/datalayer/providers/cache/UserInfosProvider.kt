package com.example.app.core.datalayer.providers.cache

/** Reads the userInfos of the local cache. */
interface UserInfosProvider {
    fun userInfos(): Map<String, Any?>?
}
