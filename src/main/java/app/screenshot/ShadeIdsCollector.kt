/*
 * Gathers the shade ids found for each given part instance into one set. It then runs the outer
 * shade search with the configuration, that set and the owner's filter.
 */
package app.screenshot

import app.client.main.shared.domain.services.Services
import app.data.queries.ShadeQuery
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

public class ShadeIdsCollector(
    public val owner: ShadeSearchOwner,
    public val configuration: Configuration
) : Function1<List<PartInstance>, Any> {

    public override fun invoke(parts: List<PartInstance>): Any {
        // Because this is a set, an id shared by several parts appears once; ids {1,2} and {2,3}
        // merge to {1,2,3}.
        val shadeIds: MutableSet<Int> = mutableSetOf()
        for (instance: PartInstance in parts) {
            val shadeService = Services.instance!!.shades()
            val target: Configuration = configuration
            val shadeIdsForPart: MutableSet<Int> = mutableSetOf()
            val shadeQuery = shadeService.shadeQuery()
            val output: ShadeSearch.ShadeSearchOutput = ShadeSearch.ShadeSearchOutput.empty()
            val sorting = target.requireCatalog().sorting().shades
            // Each part gets its own query, with a new empty search output and the catalog's shade
            // sorting. Ids are read as Int from column 0, and use closes the cursor even if
            // reading throws.
            shadeQuery.search(
                target = target,
                instance = instance,
                shadeSearch = output,
                mode = ShadeQuery.Mode.IDS_ONLY,
                sorting = sorting
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    shadeIdsForPart.add(cursor.getInt(0))
                }
            }
            shadeIds.addAll(shadeIdsForPart)
        }
        // With no parts the set is empty, and the search still runs.
        return owner.outer.searchShades(configuration, owner.configuration.filter, shadeIds)
    }
}
