/*
 * Holds a single listener: setting another one replaces the previous one.
 */
package app.analytics2

/** Hands a change of the connected user's id on to the one listener that tracks it. */
object UserIdRelay {

    fun interface Listener {
        fun onUserIdChanged(userId: String?)
    }

    @JvmStatic
    var listener: Listener? = null
}
