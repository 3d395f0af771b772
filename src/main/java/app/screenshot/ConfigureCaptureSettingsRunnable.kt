/*
 * Fills a CaptureState with the parent controller's request and with details from the holder's
 * owner and controller.
 */
package app.screenshot

import app.capture.CaptureState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

public class ConfigureCaptureSettingsRunnable(
    public val parent: ScreenshotPixmapMapper,
    public val capture: CaptureState
) : Function1<ConfigureCaptureHolder, Unit> {

    public override fun invoke(it: ConfigureCaptureHolder) {
        // The !! throws if the controller has no request yet.
        val request = parent.controller.request!!
        capture.request = request
        if (request.screenshotType.isAutomatic) {
            // Automatic screenshots take the first basic configuration in the database; an empty
            // collection makes next() throw.
            capture.configuration = it.controller.session.database.basicConfigurations().iterator().next() as Configuration
            capture.target = it.owner.target
        }
        // Name and label stay null unless the owner is ready, even when a selection exists.
        capture.configurationName = if (it.owner.isReady) it.owner.selection?.info()?.name else null
        capture.name = it.owner.name
        capture.label = if (it.owner.isReady) it.owner.selection?.details?.label else null
    }
}
