/*
 * Holds the current session in one mutable field, starting with a session that has no user.
 */
package app.base.shared.android.data

import core.datalayer.cached.UserInfosData

/**
 * The app's session: the user connected to the backend, if any.
 */
object SessionStore {

    class Session(var user: UserInfosData.UserInfo? = null)

    @JvmStatic
    var session: Session? = Session()
}
