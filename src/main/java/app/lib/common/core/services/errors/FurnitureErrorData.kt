/*
 * Carries the product an error concerns. As an (ArrayList<String>) -> Unit, ErrorReportAction
 * appends "furniture <id> (<reference>)" to a report's details.
 */
package app.lib.common.core.services.errors

import com.talrerel.osmose.core.model.objects.server.Furniture

/** The product an error happened on. */
class FurnitureErrorData(val furniture: Furniture)

/** Adds the details of [data] to an error report. */
class ErrorReportAction(private val data: FurnitureErrorData) : (ArrayList<String>) -> Unit {
    override fun invoke(details: ArrayList<String>) {
        details.add("furniture ${data.furniture.id()} (${data.furniture.reference()})")
    }
}
