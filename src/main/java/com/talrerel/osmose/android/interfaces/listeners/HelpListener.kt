/*
 * One callback. The key is typed Any, so help keys of any kind can pass.
 */
package com.talrerel.osmose.android.interfaces.listeners

/** A screen told that the help of a key was closed; true when it shows more help itself. */
interface HelpListener {
    fun onHelpDismissed(key: Any): Boolean
}
