package com.talrerel.osmose.android.ui.common

import app.analytics2.RefreshTarget

/** Tells whether a refresh concerns a screen. */
object RefreshHelper {
    /**
     * Whether [target] is among [targets]; a refresh with no target concerns every screen unless
     * [explicitOnly].
     */
    fun isRefreshNeeded(target: RefreshTarget, explicitOnly: Boolean, vararg targets: RefreshTarget): Boolean =
        if (targets.isEmpty()) !explicitOnly else target in targets
}
