/*
 * Reads the stored flag for transparent screenshot output from PreferenceStore for the given
 * context.
 */
package app.catalog.tabs

import android.content.Context
import app.base.common.storage.prefs.PreferenceStore

object ScreenshotTransparentGetter : Function1<Context, Boolean?> {
    override fun invoke(context: Context): Boolean? =
            PreferenceStore.getBoolean(context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT")
}
