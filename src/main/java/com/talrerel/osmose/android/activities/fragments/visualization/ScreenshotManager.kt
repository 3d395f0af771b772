package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Intent
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.presentation.registry.Presenters

/** The saved screenshot's preview actions on [fragment]'s screen: delete it, or share it through the apps that take an image. */
class ScreenshotManager(private val fragment: VisualizationMainFragment) {
    private val file get() = Presenters.configurator().screenshots.getScreenshotFile()

    fun deleteScreenshot() {
        file?.delete()
        fragment.runWithViewContent { closeOverlay() }
    }

    fun shareScreenshot() {
        val file = file ?: return
        val activity = fragment.requireActivity()
        val intent = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.contentUri(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
