/*
 * Read access to a configuration, plus a list of photo screens to notify.
 */
package com.talrerel.osmose.android.interfaces.controllers.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Holds the configuration that a catalog screen shows, and tells its screens when it changes. */
interface ConfigurationController {
    /**
     * isUsable and configuration come from a single call of data(), so they describe the same
     * moment.
     */
    class Data(val isUsable: Boolean, val configuration: Configuration?)

    fun data(): Data

    fun addListener(listener: CatalogFragmentHost)

    fun removeListener(listener: CatalogFragmentHost)
}
