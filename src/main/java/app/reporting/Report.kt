/*
 * Carries the parts of an error report and turns them into log lines.
 */
package app.reporting

import com.talrerel.osmose.core.model.objects.server.BasePart

/** What an error report tells of the parts it concerns. */
object Report {
    class PartsDetails(val parts: List<BasePart>)
}

/** Writes the parts of a report as log lines. */
class ReportLog(private val details: Report.PartsDetails) : (MutableList<String>) -> Unit {
    override fun invoke(lines: MutableList<String>) {
        // Adds one line per part in list order; an empty list adds nothing.
        details.parts.forEach { lines.add("Part ${it.id()} (${it.partType()}) on ${it.relationship().location().parentId}") }
    }
}
