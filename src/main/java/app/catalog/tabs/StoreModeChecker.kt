/*
 * Ignores the context passed in and reports whether the model controller has store mode enabled.
 */
package app.catalog.tabs

import android.content.Context
import com.talrerel.osmose.core.model.application.Model

object StoreModeChecker : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return Model.controller().isStoreModeEnabled
    }
}
