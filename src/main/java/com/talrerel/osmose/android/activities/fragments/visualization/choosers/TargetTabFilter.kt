/*
 * Matches only TargetsTab instances. updateTabs passes it to removeAll to drop the targets tab
 * once no target selection is needed.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.shared.product.android.model.tabs.ChooserTab
import app.shared.product.android.model.tabs.TargetsTab

/**
 * Matches the configurable targets tabs.
 */
object TargetTabFilter : (ChooserTab) -> Boolean {

    override fun invoke(value: ChooserTab): Boolean {
        return value is TargetsTab
    }
}
