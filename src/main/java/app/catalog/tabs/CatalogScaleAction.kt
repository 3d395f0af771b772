/*
 * Saves a new scale for the held catalog through ViewUtils, converting the Double to BigDecimal; a
 * null value throws.
 */
package app.catalog.tabs

import android.content.Context
import app.project.ui.ViewUtils
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

class CatalogScaleAction(val catalog: Catalog) : Function2<Context, Double?, Unit> {
    override fun invoke(context: Context, value: Double?) {
        ViewUtils.setCatalogScale(context, catalog, BigDecimal(value!!))
    }
}
