/*
 * Collects the accessories of each location, fetches them all in one batch with FetchMode.ALL, and
 * builds one chooser group per location that has accessories. The groups are returned inside a
 * Flowable that emits the whole list once.
 */
package app.screenshot

import app.client.main.shared.domain.services.Services
import app.screenshot.ChooserConfiguration.ChooserItem
import app.data.fetch.FetchMode
import app.partchooser.ChooserSection
import app.partchooser.Location
import app.partgroups.ChooserGroup
import common.IntPair as Pair
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

public class AccessoriesBuilderMapper(public val configuration: Configuration) :
    Function<List<Pair<Location, List<Accessory>>>, Any> {

    public override fun apply(list: List<Pair<Location, List<Accessory>>>): Any {
        val accessories: ArrayList<Accessory> = ArrayList()
        for (pair in list) {
            accessories.addAll(pair.second)
        }
        val accessoryService = Services.instance!!.accessories()
        val catalog: Catalog = configuration.requireCatalog()
        // The fetch covers the accessories of every location and runs before any group is built.
        accessoryService.fetch(accessories, catalog, FetchMode.ALL)
        val groups: ArrayList<ChooserGroup> = ArrayList()
        for (pair in list) {
            val location: Location = pair.first
            val items: List<Accessory> = pair.second
            val group = ChooserGroup()
            group.location = location
            val section = ChooserSection()
            // A location with no accessories gets no group, so two pairs, one with three
            // accessories and one empty, yield one group.
            if (!items.isEmpty()) {
                val locationId: Long = location.id
                // A location id of zero gets no leading item with a null accessory; any other id
                // puts that item first.
                if (locationId != 0L) {
                    section.add(ChooserItem(null, null, locationId))
                }
                for (accessory in items) {
                    section.add(ChooserItem(accessory, null, location.id))
                }
                if (!section.items.isEmpty()) {
                    group.sections.add(section)
                }
                groups.add(group)
            }
        }
        return Flowable.just(groups)
    }
}
