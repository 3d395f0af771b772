/*
 * Returns the session of the configurator presenter from the Presenters registry, typed as Any.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import com.talrerel.osmose.core.presentation.registry.Presenters

object GetMainSession : () -> Any {
    override fun invoke() = Presenters.configurator().session()
}
