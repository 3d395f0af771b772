package app.project.ui

import app.exception.InitException
import com.google.android.gms.internal.measurement.zzdy
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.AppOpeningManager
import core.datalayer.DataCache
import core.datalayer.cached.CategoryStore

/**
 * Opens the category [categoryId] of a link in the catalog, or shows the "wrong link" error when no
 * category has that id. The catalog screen is not in the build yet, so an open category stops here.
 */
class CatalogLoaderTask(private val manager: AppOpeningManager, private val categoryId: Long) : Runnable {
    override fun run() {
        val activity = manager.linkedActivity ?: return
        val category = (DataCache.instance.getData(DataCache.DataLayerType.CATEGORIES) as CategoryStore).getCategory(categoryId)
        if (category == null) {
            manager.failWithError(InitException(zzdy.X(activity, R.string.error_wrong_link)))
        }
    }
}
