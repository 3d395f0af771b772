/*
 * Finds where the stored FILTER_ORDER value sits in the filter_order_values string array, for use
 * as a selection index.
 */
package app.catalog.tabs

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.android.poldem.noeme.R
import java.util.Arrays

class FilterOrderIndexGetter(val host: SettingsController) : Function1<Context, Int> {
    override fun invoke(context: Context): Int {
        val orders = Arrays.asList(*host.getStringArray(R.array.filter_order_values))
        // The array holds strings, so the stored int is compared via toString(); a value missing
        // from the array yields -1.
        return orders.indexOf(PreferenceStore.getInt(context, "FILTER_ORDER").toString())
    }
}
