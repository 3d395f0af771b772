/*
 * Stores a switch's checked state as the transparent screenshot output flag and notifies
 * AppController; a null checked value throws.
 */
package app.catalog.tabs

import android.widget.CompoundButton
import app.analytics2.AppController
import app.base.common.storage.prefs.PreferenceStore

object ScreenshotTransparentToggle : Function2<CompoundButton, Boolean?, Unit> {
    override fun invoke(button: CompoundButton, checked: Boolean?) {
        PreferenceStore.putBoolean(button.context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT", checked!!)
        AppController.onSettingsChanged()
    }
}
