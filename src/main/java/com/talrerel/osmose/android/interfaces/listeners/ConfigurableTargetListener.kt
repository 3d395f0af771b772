/*
 * Single-callback listener. The star projection lets targets of any type argument pass through one
 * method.
 */
package com.talrerel.osmose.android.interfaces.listeners

import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

/** Told of a configurable target chosen in the part chooser's targets list, at its [i]th row. */
interface ConfigurableTargetListener {
    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>, i: Int)
}
