/*
 * Looks up the configurator presenter's screenshots on each use and acts on its current file.
 * Neither action touches a file when there is none.
 */
package app.screenshot

import android.content.Intent
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.presentation.registry.Presenters

/** The configurator's last screenshot, as its screen shows it: shared through the apps that take an image, or deleted. */
class ScreenshotManager(private val fragment: Fragment, private val onDeleted: () -> Unit) {
    private val screenshots get() = Presenters.configurator().screenshots

    fun shareScreenshot() {
        val file = screenshots.getScreenshotFile() ?: return
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.contentUri(fragment.requireActivity(), file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(send, null))
    }

    fun deleteScreenshot() {
        screenshots.getScreenshotFile()?.delete()
        // The reference is cleared and onDeleted runs even when there was no file.
        screenshots.screenshotFile = null
        onDeleted()
    }
}
