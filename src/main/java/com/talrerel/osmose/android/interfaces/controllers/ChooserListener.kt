/*
 * Contract through which the chooser controllers tell their host of navigation, accessory,
 * selection, configuration and guidance changes, and ask whether it handles back or needs a target
 * first.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.screenshot.ChooserConfiguration
import com.talrerel.osmose.core.model.objects.server.Accessory

/** Told by the chooser controllers of what their panel shows and what the user chose. */
interface ChooserListener {
    fun onNavigationChanged()

    fun onAccessoryApplied(accessory: Accessory)

    /**
     * Unlike onAccessoryApplied, a removal also carries a part id.
     */
    fun onAccessoryRemoved(partId: Long, accessory: Accessory)

    fun onAccessorySelected(accessory: Accessory)

    fun onSelectionChanged()

    fun onConfigurationChanged(configuration: ChooserConfiguration.ModeConfiguration)

    fun onGuidanceChanged()

    /** Whether the chooser takes back itself (its controller then never counts as at its root). */
    fun handlesBack(): Boolean

    /** The controller's actions (back, search) changed. */
    fun onActionStatesChanged()

    /** True while a configurable target must be chosen first. */
    fun needsTargetSelection(): Boolean
}
