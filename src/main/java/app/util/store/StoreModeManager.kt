/*
 * Reads a boolean resource on each isAvailable call; from makes a new instance every time, because
 * the constructor is private.
 */
package app.util.store

import android.content.Context
import com.talrerel.osmose.android.poldem.noeme.R

/** Whether this app offers the store mode (R.bool.enable_store_mode). */
class StoreModeManager private constructor(private val context: Context) {

    fun isAvailable(): Boolean = context.resources.getBoolean(R.bool.enable_store_mode)

    companion object {
        @JvmStatic
        fun from(context: Context) = StoreModeManager(context)
    }
}
