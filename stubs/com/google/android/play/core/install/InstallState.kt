/*
 * Stand-in for Google Play's in-app update install state (com.google.android.play:core), not
 * served here: the members the app calls.
 */
package com.google.android.play.core.install

/** The state of an update install: its status (11 = downloaded). */
class InstallState(private val status: Int) {
    fun installStatus() = status
}

/** Told each change of the install state. */
fun interface InstallStateUpdatedListener {
    fun onStateUpdate(installState: InstallState)
}
