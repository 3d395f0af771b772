/*
 * Turns each chooser option of one mode configuration into a ModeTab. updateTabs uses it to map a
 * mode's option list, including a single null option, straight to tabs.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.shared.product.android.model.tabs.ModeTab
import app.screenshot.ChooserConfiguration

/**
 * Maps the configuration entries to mode tabs.
 */
class ConfigurationItemMapper constructor(private val configuration: ChooserConfiguration.ModeConfiguration) :
    (ChooserConfiguration.ChooserOption?) -> ModeTab {

    override fun invoke(value: ChooserConfiguration.ChooserOption?): ModeTab {
        return ModeTab(configuration, value)
    }
}
