/*
 * Announces a change in the downloaded data in two steps. Every data layer of DataCache is reset,
 * so its next read goes to the cache. Then a broadcast limited to the app's own package carries
 * the changed table under TABLE.
 */
package app.base.shared.android.sync

import android.content.Context
import android.content.Intent
import core.datalayer.DataCache

/**
 * Tells the app that the downloaded data changed: the data layers read the cache again and the
 * DATA_CHANGED broadcast goes to the app's screens.
 */
object DataChangeNotifier {

    const val ACTION_DATA_CHANGED = "com.talrerel.osmose.DATA_CHANGED"

    /** [table] is the table that changed, or null for all. */
    @JvmStatic
    fun notifyDataChanged(context: Context, table: String?) {
        // Every layer is reset, whatever table changed.
        DataCache.instance.dataByType.values.forEach { it.reset() }
        context.sendBroadcast(Intent(ACTION_DATA_CHANGED).setPackage(context.packageName).putExtra("TABLE", table))
    }
}
