/*
 * Shows the saved screenshot over the visualization when its file exists. It sets the toolbox
 * flag, loads the image with Glide, points delete and share at the fragment's screenshot manager,
 * fades the container in and runs AnimateButtonsIn. Toolbox visibility is refreshed in every case.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.AnimateButtonsIn
import app.analytics2.AppController
import app.project.ui.AnimationSpeed as AnimType
import app.project.ui.AnimationType as ViewAnimation
import app.project.ui.ViewAnimator
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder

class ScreenshotDisplayer(private val host: VisualizationMainFragment.ToolboxFlag) : (VisualizationHost) -> Unit {

    override fun invoke(views: VisualizationHost) {
        // A null file, or one missing on disk, skips all display steps and leaves host.enabled
        // unchanged.
        AppController.instance().configuratorPresenter().screenshots.getScreenshotFile()?.takeIf { it.exists() }?.let {
            host.enabled = true
            val animType = AnimType.ANIMATE
            val manager = host.fragment.screenshotManager
            // Set the correct image
            Glide.with(views.context)
                .load(it)
                .apply(VisualizationViewHolder.GLIDE_SCREENSHOTS_OPTIONS)
                .into(views.screenshot.screenshotImage)
            // Reset the delete action
            views.screenshot.delete.setOnClickListener {
                // Both listeners are replaced on each call and use the manager captured above.
                manager.deleteScreenshot()
            }
            // Reset the share action
            views.screenshot.share.setOnClickListener {
                manager.shareScreenshot()
            }
            // Animate the screenshot in
            ViewAnimator(views.screenshot.screenshotContainer, ViewAnimation.ALPHA_IN, null).apply {
                speed = animType
                start()
            }
            // The bars slide away while the picture shows.
            AnimateButtonsIn(views)
        }

        // Runs after host.enabled may have been set, so visibility reflects the screenshot state.
        host.fragment.updateToolboxVisibility()
    }
}
