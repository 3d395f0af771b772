/*
 * Contract of a recap screen, told when its display, content or prices change and when its data is
 * cleared.
 */
package com.talrerel.osmose.android.interfaces.controllers

/** What a recap's screen is told by its [RecapController]. */
interface RecapCallbacks {
    fun onDisplayChanged(displayed: Boolean)
    fun refreshRecap()
    fun refreshPrices()
    fun onDataCleared()
}
