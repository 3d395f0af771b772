/*
 * Holds one globally shared, optional Screenshotator that may change the pictures sub folder; null
 * means none is set.
 */
package app.suite.common.kit.resources

import android.content.Context
import androidx.annotation.StringRes

/** The screenshot generator's settings, while it runs. */
object ScreenshotConfigHolder {
    var screenshotator: Screenshotator? = null

    interface Screenshotator {
        /** The pictures sub folder to use instead of the string [res], or null to keep it. */
        fun resolveSubfolder(context: Context, @StringRes res: Int): String?
    }
}
