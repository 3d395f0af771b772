package app.screenshot

import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import java.math.BigDecimal

/** A shades page's search: the shades' service ([outer]) that runs it, its [configuration] and the surface to fill ([amount]). */
class ShadeSearchOwner(val outer: Services.Shades, val configuration: Query, val amount: BigDecimal) {
    /** What the page searches with: its [filter]. */
    class Query(val filter: ShadeSearch.ShadeSearchOutput)
}
