package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.shared.product.android.model.tabs.ChooserTab
import app.shared.product.android.model.tabs.ModeTab
import app.screenshot.ChooserConfiguration

/**
 * This class filters tabs to find a certain mode.
 *
 * @param mode The mode to filter on.
 */
class ModeTabFilter constructor(private val mode: ChooserConfiguration.Mode) : (ChooserTab) -> Boolean {

    /**
     * Returns true for the tabs of the specified [ChooserConfiguration.Mode].
     */
    override fun invoke(value: ChooserTab): Boolean {
        // Identity comparison works here because enum constants are singletons.
        return value is ModeTab && value.mode === mode
    }
}
