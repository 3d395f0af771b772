package com.example.app.core.database.cache

import app.cache.manager.CacheManager
import com.example.app.core.datalayer.providers.cache.UserInfosProvider
import core.datalayer.DataCache

/** The user_infos table of the local cache, filled from the USER_INFOS endpoint. */
class UserInfosCache(c: CacheManager, layer: DataCache.DataLayerType?) : Cache(
    c,
    layer,
    "user_infos",
    "user_id TEXT",
    "secondary_user_id TEXT",
    "autolog TEXT",
    "language_code TEXT",
), UserInfosProvider {
    override fun userInfos(): Map<String, Any?>? = rows().firstOrNull()
}
