/*
 * Saves a toggle's checked state as the AR core setting, using the button's own context.
 */
package app.catalog.tabs

import android.widget.CompoundButton
import app.modes.ModeResolver

object ArCoreToggleListener : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, arCore: Boolean) {
        ModeResolver.setArCoreEnabled(button.context, arCore)
    }
}
