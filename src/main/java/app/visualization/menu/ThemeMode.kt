/*
 * Reads the mode from an integer resource, used as an index into the constants: 0 is CLASSIC, 1 is
 * SIMPLE, and any other value throws.
 */
package app.visualization.menu

import android.content.Context
import com.talrerel.osmose.android.poldem.noeme.R

/** How full the configurator's main menu is: CLASSIC, or SIMPLE (fewer buttons, no end actions). */
enum class ThemeMode {
    CLASSIC,
    SIMPLE;

    companion object {
        fun get(context: Context): ThemeMode = values()[context.resources.getInteger(R.integer.configurator_theme_mode)]
    }
}
