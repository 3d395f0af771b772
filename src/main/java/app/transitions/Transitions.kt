/*
 * Keeps a log of part transition events for one target state. Each record or recordAdded call adds
 * a Record carrying the configuration's instance id and the part's id, or null for the whole
 * configuration.
 */
package app.transitions

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.BasePart

/** The steps that parts go through while a configuration changes, in the order they happen. */
class Transitions(val targetState: ConfiguratorCache.TargetState) {

    enum class Event {
        WILL_LOAD_FROM_CACHE,
        ADDED,
        WILL_ADD_IN_3D,
        FINISH_CACHE_LOADING,
        WILL_REMOVE_FROM_3D,
        FINISH_CACHE_UNLOADING,
    }

    /** A step: [event] for the part [partId] (null for the whole configuration) of [configurationId]. */
    data class Record(val event: Event, val configurationId: Long, val partId: Long?, val item: PartChooserItem?)

    /**
     * Collections.synchronizedList locks each add; iterating over it still needs a lock on the
     * list itself.
     */
    val records: MutableList<Record> = java.util.Collections.synchronizedList(ArrayList())

    fun record(event: Event, configuration: Configuration?, part: BasePart, item: PartChooserItem?) {
        /**
         * A null configuration is logged under configuration id 0.
         */
        records.add(Record(event, configuration?.instanceId() ?: 0L, part.id(), item))
    }

    fun recordAdded(event: Event, configuration: Configuration, item: PartChooserItem?) {
        records.add(Record(event, configuration.instanceId(), null, item))
    }
}
