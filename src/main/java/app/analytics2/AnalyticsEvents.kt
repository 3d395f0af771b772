package app.analytics2

import app.analytics2.EventSink.ActionTextKey
import app.analytics2.EventSink.EventAction
import app.analytics2.EventSink.EventCategory
import app.analytics2.EventSink.EventData
import app.analytics2.EventSink.EventType
import app.analytics2.EventSink.SupportFeature
import app.analytics2.EventSink.SupportStatus
import app.analytics2.EventSink.UserAction
import app.project.ProjectContext
import app.common.util.ObjectUtils
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * API taking care of reporting action and user events.
 * All reporting methods should be static.
 *
 */
object AnalyticsEvents {

    /**
     * Start times (in milliseconds) of pending actions, keyed by a hash of the action
     * and of the furniture concerned.
     * Entries are removed once the elapsed time has been reported.
     */
    private val pendingTimes = HashMap<Any, Long>()

    /**
     * Forwarding sink to support clean initialization sequence.
     * Initially no event is sent. Then after proper initialization, strings are truncated and
     * events are sent using the actual implementation.
     * This sink forwards *all* events.
     */
    private val sink = ForwardingSink()

    /**
     * Class wrapping and truncating events.
     */
    class ForwardingSink: EventSink {
        var delegate: EventSink? = null

        override fun onUserIdChanged(userId: String?) {
            delegate?.onUserIdChanged(userId)
        }

        override fun send(data: EventData) {
            // Until setAppImplementation runs, delegate is null and events are dropped, not
            // queued, so anything sent before initialization is lost.
            val delegate = delegate ?: return
            // Each value is truncated to 100 characters.
            val actualData = data.data.mapValues {
                // Each value keeps at most its first 100 characters; a 250-character product name
                // is sent as its first 100. Numeric values are not touched.
                it.value.take(100)
            }.entries
            // The truncated map replaces the event's own map, so the caller's EventData is changed
            // too.
            data.data = actualData.associate { (key, value) -> key to value }.toMutableMap()
            delegate.send(data)
        }
        /**
         * Forwards a named value to the current implementation.
         * @param name Value name.
         * @param value Value.
         */
        override fun track(name: String, value: String) {
            delegate?.track(name, value)
        }
    }

    /**
     * Initializes the analytics proxy, and sets its reference to the app-provided implementation.
     * @param appImplementation the app-provided implementation of analytics
     */
    @JvmStatic
    fun setAppImplementation(appImplementation: EventSink) {
        sink.delegate = appImplementation
    }

    /**
     * Sets part-related action text keys.
     * @param data Tracked event.
     * @param furniture Furniture currently used.
     * @param id Part ID, as shown on the server.
     * @param reference Part reference.
     * @param name Part name (as in display name).
     * @param family Part family, if any.
     */
    private fun setPartFields(
        data: EventData,
        furniture: Furniture,
        id: Long,
        reference: String,
        name: String,
        family: String?,
    ) {
        fillFurnitureFields(data, furniture)
        data.data[ActionTextKey.PART_ID.actionTextId] = id.toString()
        data.data[ActionTextKey.PART_REF.actionTextId] = reference
        data.data[ActionTextKey.PART_NAME.actionTextId] = name
        if (family != null) data.data[ActionTextKey.PART_FAMILY.actionTextId] = family
    }

    /**
     * Records the start time of an action done on a furniture.
     * @param action Action concerned.
     * @param furniture Furniture for which it was done.
     */
    @JvmStatic
    fun recordStartTime(action: EventAction, furniture: Furniture?) {
        if (furniture == null) return
        // The key combines the two hash codes, so two furniture objects with equal hash codes
        // share one start time for the same action. A second call before a report overwrites the
        // earlier start time.
        pendingTimes[ObjectUtils.hash(action.hashCode(), furniture.hashCode())] = System.currentTimeMillis()
    }

    /**
     * Reports the time spent on an action started with [recordStartTime], when it lasted more than 3 seconds.
     * @param eventAction Action concerned.
     * @param furniture Furniture for which it was done.
     */
    @JvmStatic
    fun reportSlowAction(eventAction: EventAction, furniture: Furniture?) {
        if (furniture == null) return
        // The entry is removed whether or not the action turns out slow, so each recorded start is
        // reported at most once. Without a recorded start, nothing is sent.
        val time = pendingTimes.remove(ObjectUtils.hash(eventAction.hashCode(), furniture.hashCode())) ?: return
        val elapsed = System.currentTimeMillis() - time
        // Only actions longer than 3000 ms produce events; 3000 ms exactly is not reported.
        if (elapsed > 3_000L) {
            // A slow action yields two events: a timing event carrying the elapsed milliseconds
            // under "value", then a plain action event.
            val timingEvent =
                EventData(EventType.TALREREL_TIMING)
            timingEvent.setCategory(EventCategory.PRODUCT.analyticsKey)
            timingEvent.data["variable"] = eventAction.analyticsKey
            timingEvent.values["value"] = elapsed
            fillFurnitureFields(timingEvent, furniture)
            sink.send(timingEvent)

            val data = EventData(EventType.TALREREL_ACTION)
            data.setCategory(EventCategory.PRODUCT.analyticsKey)
            data.setAction(eventAction.analyticsKey)
            fillFurnitureFields(data, furniture)
            sink.send(data)
        } // if
    }

    /**
     * Reports the time spent in a mode for all configurations of a project.
     * @param mode3d Mode left.
     * @param project Project concerned.
     */
    @JvmStatic
    fun reportModeRemoved(mode3d: Mode3d, project: Project?) {
        // With a null project, every removed configuration counts as gone, so all of the project's
        // timers for this mode are reported.
        reportRemovedConfigurations(mode3d, project?.allConfigurations() ?: emptyList(), null)
    } // reportModeRemoved()
    /**
     * Reports the time spent in a mode for the furniture of removed configurations
     * that no longer appears in the project.
     * @param mode3d Mode concerned.
     * @param removedConfigurations Configurations removed.
     * @param project Project after the removal, if any.
     */
    @JvmStatic
    fun reportRemovedConfigurations(mode3d: Mode3d, removedConfigurations: Collection<Configuration>, project: Project?) {
        // These are the configurations still present after the removal; furniture found here is
        // still on screen, so its timer keeps running.
        val unmountedConfigurations: Collection<Configuration> = project?.allConfigurations() ?: emptyList()
        if (removedConfigurations.isNotEmpty()) {
            // Maps the mode, by ordinal, to its related EventAction.
            val action: EventAction? = when (mode3d.ordinal) {
                2 -> EventAction.MODE_AR
                10 -> EventAction.MODE_360
                4 -> EventAction.MODE_FREEZE
                5 -> EventAction.MODE_FREEZE_PRECOMPUTED
                6 -> EventAction.MODE_FREEZE
                else -> null
            }
            if (action != null) {
                // With no remaining configurations, every removed configuration is reported,
                // including repeats of the same furniture. Only the first of those finds a start
                // time.
                if (unmountedConfigurations.isEmpty()) {
                    for (configuration in removedConfigurations) {
                        reportSlowAction(action, configuration.furniture())
                    }
                } else {
                    // The set drops duplicate furniture, then removes any furniture still used by
                    // a remaining configuration.
                    val missingFurnitureEntries = removedConfigurations.map { it.furniture() }.toMutableSet()
                    unmountedConfigurations.map { it.furniture() }.forEach { missingFurnitureEntries -= it }
                    missingFurnitureEntries.forEach { reportSlowAction(action, it) }
                }
            }
        }
    } // reportRemovedConfigurations()


    /**
     * Reports a part or a theme chosen.
     * Only accessories, shades and themes are reported.
     * @param furniture Current furniture being used in the configurator.
     * @param item Part chooser item chosen.
     */
    @JvmStatic
    fun reportPartChosen(
        furniture: Furniture,
        item: PartChooserItem?,
    ) {
        // Only item type ordinal 2 with part type ordinal 1 or 2 (accessory, shade), and item type
        // ordinal 3 (theme), send an event; any other combination is ignored.
        if (item == null) return
        // Item types and part types are matched by ordinal.
        when (item.type()?.ordinal) {
            2 -> when (item.part().partType()?.ordinal) {
                1, 2 -> {
                    val part = item.part()
                    val partSetEvent =
                        EventData(EventType.TALREREL_ACTION)
                    partSetEvent.setCategory(EventCategory.CONFIGURATOR.analyticsKey)
                    partSetEvent.setAction(
                        when (part.partType()?.ordinal) {
                            1 -> EventAction.ACCESSORY.analyticsKey
                            2 -> EventAction.SHADE.analyticsKey
                            else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
                        }
                    )
                    setPartFields(
                        data = partSetEvent,
                        furniture = furniture,
                        part.id(),
                        part.reference(),
                        part.name(),
                        part.family(),
                    )
                    sink.send(partSetEvent)
                }
                else -> Unit
            }

            3 -> (item.theme()).run {
                val data =
                    EventData(EventType.TALREREL_ACTION)
                data.setCategory(EventCategory.CONFIGURATOR.analyticsKey)
                data.setAction(EventAction.THEME.analyticsKey)
                val themeName = this.name()
                // "label" is set only when the theme has a name; otherwise any existing label is
                // removed.
                if (themeName == null) data.data.remove("label") else data.data["label"] = themeName
                // When the theme reference is null or empty, the item references of its links are
                // joined with ", ". For example, links "A1" and "B2" give "A1, B2".
                setPartFields(
                    data = data,
                    furniture = furniture,
                    this.id(),
                    this.reference()
                        .let { reference ->
                            if (reference.isNullOrEmpty()) links().joinToString(
                                ", ",
                                transform = ThemeLinkReference
                            ) else reference
                        },
                    this.name(),
                    this.family(),
                )
                sink.send(data)
            }

            else -> Unit
        } // when(item.type())
    }

    /** Tracks the configurable target chosen in the part chooser, by its name. */
    @JvmStatic
    fun trackConfigurableTarget(target: ConfigurableTarget<*>) = sink.track("configurable_target", target.name())

    /**
     * Report an application action.
     * @param eventAction Action carried out.
     * @param label Optional label, for additional information.
     */
    @JvmStatic
    fun reportAction(eventAction: UserAction, label: String? = null) {
        val data = EventData(EventType.TALREREL_ACTION)
        data.setCategory(EventCategory.APPLICATION.analyticsKey)
        data.setAction(eventAction.analyticsKey)
        // Null and empty labels are both left out.
        if (label?.isNotEmpty() == true) data.data["label"] = label
        sink.send(data)
    }

    /**
     * Reports an action done on a furniture.
     * @param eventAction Action carried out.
     * @param furniture Furniture concerned.
     */
    @JvmStatic
    fun reportFurnitureAction(eventAction: EventAction, furniture: Furniture) {
        val data = EventData(EventType.TALREREL_ACTION)
        data.setCategory(EventCategory.PRODUCT.analyticsKey)
        data.setAction(eventAction.analyticsKey)
        fillFurnitureFields(data, furniture)
        sink.send(data)
    }

    /**
     * Track markerless compatibility changes.
     * @param support Current status.
     */
    @JvmStatic
    fun reportMarkerlessSupport(support: SupportStatus) {
        sink.track(
            SupportFeature.MARKERLESS_COMPATIBILITY.analyticsKey,
            support.analyticsKey
        )
    }

    /**
     * Sets furniture fields.
     * @param data Tracked event.
     * @param furniture Furniture currently used.
     */
    private fun fillFurnitureFields(
        data: EventData,
        furniture: Furniture,
    ) {
        data.data[ActionTextKey.PRODUCT_ID.actionTextId] = furniture.id().toString()
        data.data[ActionTextKey.PRODUCT_REF.actionTextId] = furniture.reference()
        data.data[ActionTextKey.PRODUCT_NAME.actionTextId] = furniture.name()
        val family = furniture.family()
        if (family != null) data.data[ActionTextKey.PRODUCT_FAMILY.actionTextId] = family
    }

    /**
     * Records the start time of a mode for all furniture of a project that is not already timed.
     * @param mode3d New 3D mode.
     * @param project Project to analyze.
     */
    @JvmStatic
    fun recordInitialModes(mode3d: Mode3d, project: Project?) {
        if (project == null) return
        val modeAction: EventAction? = mapModesToActions(mode3d)
        if (modeAction != null) {
            for (configuration in project.allConfigurations()) {
                if (configuration.hasFurniture()) {
                    val configFurniture = configuration.furniture()
                    // A furniture already timed for this mode keeps its original start time, so
                    // re-entering the mode does not reset it.
                    if (pendingTimes.containsKey(ObjectUtils.hash(modeAction.hashCode(),
                                                                  configFurniture.hashCode()))) {
                        continue
                    }
                    // Only configurations that report hasFurniture are timed.
                    recordStartTime(modeAction, configuration.furniture())
                }
            }
        }
    } // recordInitialModes()

    /**
     * Reports the time spent in the old mode and starts timing the new one,
     * when both modes are tracked and differ.
     * @param oldMode Previous 3D mode.
     * @param newMode New 3D mode.
     * @param context Current project context.
     */
    @JvmStatic
    fun reportModeChange(oldMode: Mode3d, newMode: Mode3d, context: ProjectContext?) {
        if (context == null) return
        val oldModeAction: EventAction? = mapModesToActions(oldMode)
        val newModeAction: EventAction? = mapModesToActions(newMode)
        // Switching between two modes that map to the same action, such as ordinals 4 and 6,
        // neither reports nor restarts timing. The same holds when either mode is untracked.
        if (oldModeAction != null && newModeAction != null && oldModeAction != newModeAction) {
            // The old mode is reported before the new one starts; both use the same project, so
            // furniture with timers for both actions keeps two separate entries.
            reportModeRemoved(oldMode, context.project)
            recordInitialModes(newMode, context.project)
        } // if
    }

    /**
     * Maps a 3D mode, by ordinal, to its event action.
     * @param mode Mode to convert.
     * @return The action representing the mode, or null if the mode is not tracked.
     */
    private fun mapModesToActions(mode: Mode3d): EventAction? = when (mode.ordinal) {
        // The same ordinal mapping appears in reportRemovedConfigurations; the two must stay in
        // step.
        2 -> EventAction.MODE_AR
        10 -> EventAction.MODE_360
        4 -> EventAction.MODE_FREEZE
        5 -> EventAction.MODE_FREEZE_PRECOMPUTED
        6 -> EventAction.MODE_FREEZE
        else -> null
    }
}
