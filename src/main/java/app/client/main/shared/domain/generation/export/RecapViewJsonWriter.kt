/*
 * Turns one recap entry into a JSONObject holding its configuration's reference, name and price,
 * the quantity, the project name and the shade references.
 */
package app.client.main.shared.domain.generation.export

import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import org.json.JSONArray
import org.json.JSONObject

/** A sent product as the web cart reads it. */
object RecapViewJsonWriter : (ProjectRecapView) -> JSONObject {
    /**
     * The price is the furniture's own price and is not multiplied by the quantity. Shades follow
     * the order of the shades map's values.
     */
    override fun invoke(view: ProjectRecapView): JSONObject = JSONObject()
        .put("reference", view.configuration.reference())
        .put("name", view.configuration.name())
        .put("quantity", view.quantity)
        .put("price", view.configuration.furniture().price())
        .put("project", view.project.name())
        .put("shades", JSONArray(view.configuration.shades().values.map { it.reference() }))
}
