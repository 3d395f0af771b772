/*
 * Models the chooser strip's tabs: each has a type, main and active flags, and an optional title
 * and icon. The strip shows a title or an icon only when the tab supplies one.
 */
package app.shared.product.android.model.tabs

import android.content.Context
import app.screenshot.ChooserConfiguration
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget

/** A tab of the part chooser's strip. */
abstract class ChooserTab(val type: Type) : Comparable<ChooserTab> {
    enum class Type { MAIN_MENU, CONFIGURABLE_TARGETS, MODE }

    /** The first tab of the strip. */
    var isMain = false

    var isActive = true

    /**
     * A subclass that returns null from title hides it; ToolsTab does so and shows its icon
     * instead.
     */
    open val showTitle: Boolean get() = title() != null

    open val showIcon: Boolean get() = icon() != null

    abstract fun title(): String?

    open fun icon(): Int? = null

    /** The strip keeps the order in which the tabs are given. */
    override fun compareTo(other: ChooserTab) = 0
}

/** The tab of a chooser mode; shades have one a section. */
class ModeTab(configuration: ChooserConfiguration.ModeConfiguration, entry: ChooserConfiguration.ChooserOption?) :
    ChooserTab(Type.MODE) {
    val mode = configuration.mode
    val sectionId: Long? = entry?.id
    private val title = entry?.title ?: configuration.title

    override fun title(): String? = title

    /**
     * Tabs are equal by mode and section alone, so two tabs with different titles still match.
     */
    override fun equals(other: Any?) = other is ModeTab && other.mode == mode && other.sectionId == sectionId

    /**
     * A null section id hashes to 0, so a tab without one hashes to its mode's hash times 31.
     */
    override fun hashCode() = mode.hashCode() * 31 + sectionId.hashCode()
}

/** The tab that lists the configurable targets still to choose. */
class TargetsTab(context: Context, val kind: ToolboxTarget.Kind) : ChooserTab(Type.CONFIGURABLE_TARGETS) {
    /**
     * Resolved once, when the tab is built.
     */
    private val title = context.getString(R.string.chooser_targets)

    override fun title(): String = title
}

/** The tools tab, first when there is no themes or targets tab; it brings the navigation back to its menu. */
class ToolsTab(val toolsOnly: Boolean) : ChooserTab(Type.MAIN_MENU) {
    override fun title(): String? = null

    override fun icon(): Int = R.drawable.ic_tools
}
