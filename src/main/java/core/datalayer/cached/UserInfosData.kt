/*
 * Builds the user info from the cache row on first read and keeps it until reset.
 */
package core.datalayer.cached

import com.talrerel.osmose.core.database.CacheHolder
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The connected user, as the backend describes them in the local cache. */
class UserInfosData(owner: DataCache) : DataLayer(owner) {

    /** The user's ids, their autolog and the language of their data. */
    class UserInfo(val userId: String?, val secondaryUserId: String?, val autolog: String?, val languageCode: String?)

    /** The user, read from the cache on first use after a [reset]; null without user. */
    var userInfo: UserInfo? = null
        get() {
            // With no user in the cache, load leaves this null, so each read queries the cache
            // again.
            if (field == null) load()
            return field
        }
        private set

    /** Reads the user from the cache. */
    fun load() {
        // Each column becomes a string through toString, and a missing or null column stays null.
        userInfo = CacheHolder.instance!!.cacheManager.userInfos().userInfos()?.let {
            UserInfo(
                it["user_id"]?.toString(),
                it["secondary_user_id"]?.toString(),
                it["autolog"]?.toString(),
                it["language_code"]?.toString(),
            )
        }
    }

    fun languageCode(): String? = userInfo?.languageCode

    /**
     * The next read loads the user again.
     */
    override fun reset() {
        userInfo = null
    }
}
