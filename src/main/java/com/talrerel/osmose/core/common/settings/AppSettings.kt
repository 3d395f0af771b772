/*
 * One instance is made at class load and returned by every current() call; no other can be built.
 */
package com.talrerel.osmose.core.common.settings

/** The app's settings as the labels read them. */
class AppSettings private constructor() {
    companion object {
        private val current = AppSettings()

        @JvmStatic
        fun current(): AppSettings = current
    }
}
