/*
 * Runs a shade search through the shades service. It returns a MatrixCursor with a single _id
 * column, holding one row per shade in the order of the given comparator.
 */
package app.data.queries

import android.database.Cursor
import android.database.MatrixCursor
import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.BasePart

/** The shades' query: the shades of a target that a search finds, in a cursor. */
class ShadeQuery(private val shades: Services.Shades) {
    /** IDS_ONLY: the cursor holds the shades' ids alone, in column 0. */
    enum class Mode { IDS_ONLY }

    fun search(
        target: Configuration,
        instance: PartInstance,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        mode: Mode,
        sorting: Comparator<BasePart>
    ): Cursor = MatrixCursor(arrayOf("_id")).apply {
        // A search with no results gives a cursor with the column but no rows. sortedWith is
        // stable, so shades that compare equal keep the service's order.
        shades.find(target, shadeSearch).sortedWith(sorting).forEach { addRow(arrayOf(it.id())) }
    }
}
