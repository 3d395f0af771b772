/*
 * Stores a max count under the key the reader uses; toInt truncates, so 3.9 is saved as 3.
 */
package app.catalog.tabs

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore

object MaxCountWriter : (Context, Double) -> Unit {
    override fun invoke(context: Context, maxItemsCountPerProject: Double) {
        PreferenceStore.putInt(
            context,
            "CONFIGURATION_MAX_COUNT",
            maxItemsCountPerProject.toInt()
        )
    }
}
