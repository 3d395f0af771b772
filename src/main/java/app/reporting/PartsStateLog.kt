/*
 * Appends one log line per part, giving the part's id and type, the parent it is placed on, and
 * the instance id of that parent's configuration.
 */
package app.reporting

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.server.BasePart

/** Writes, as log lines, the parts about to load and the configuration each goes to. */
class PartsStateLog(private val parts: List<BasePart>, private val targetState: ConfiguratorCache.TargetState) :
    (MutableList<String>) -> Unit {
    override fun invoke(lines: MutableList<String>) {
        parts.forEach {
            val parent = it.relationship().location().parentId
            // A parent with no configuration prints as null in the line.
            val configuration = targetState.catalogAccess.getConfiguration(parent, true)
            lines.add("Loading part ${it.id()} (${it.partType()}) on $parent, configuration ${configuration?.instanceId()}")
        }
    }
}
