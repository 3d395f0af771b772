/*
 * Tells the configurator which mode and help to use. A catalog's mode comes from ModeUtils, the
 * opening mode from the request ProjectLauncher holds, and the help switches from a resource flag
 * and from the showcase ModeResolver, imported here as HelpGate.
 */
package app.internal.configurator.core.services.util

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import android.content.Context
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.showcase.ModeResolver as HelpGate
import com.talrerel.osmose.core.logic.modes.ModeUtils
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The 3D mode a catalog opens in: the one that the settings choose ([ModeUtils.mode3d]).
 */
object ModeResolver {
    @JvmStatic
    fun modeOf(catalog: Catalog): Mode3d = ModeUtils.mode3d(catalog)

    /** The mode the configurator opens in: the one its launch asked for. */
    @JvmStatic
    fun resolve(context: Context): Mode3d = ProjectLauncher.pending?.mode ?: Mode3d.VIEWER

    /** Whether the configurator helps on its own the first time. */
    @JvmStatic
    fun isActive(context: Context): Boolean = context.resources.getBoolean(R.bool.enable_configurator_auto_help)

    /** Whether the help under [key] is still to show. */
    @JvmStatic
    fun isEnabled(context: Context, key: String): Boolean = HelpGate.shouldShow(context, key)
}
