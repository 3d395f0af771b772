/*
 * Stand-in for Google Play's in-app update install state (com.google.android.play:core), not
 * served here: the members the app calls, under the names it calls them.
 */
package com.google.android.play.core.install

/** The state of an update install. */
abstract class InstallState

/** The install state with its status [a] (11 = downloaded). */
class a(val a: Int) : InstallState()

/** Told each change of the install state. */
fun interface InstallStateUpdatedListener {
    fun onStateUpdate(installState: InstallState)
}
