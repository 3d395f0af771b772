/*
 * Copies the camera pose from UpResults onto the first user capture and saves it as a verticality
 * change. It then loads the capture's mask unless the capture's 3D mode was applied.
 */
package app.screenshot

import app.analytics2.navigation.Section
import app.client.main.shared.domain.services.Services
import app.data.captures.CaptureChange
import app.engine.camera.UpResults
import app.engine.tasks.MaskProcessor
import app.util.math.Vector3d
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import io.reactivex.rxjava3.functions.Consumer

public class UpdateCaptureCameraConsumer(public val owner: CaptureOwner) : Consumer<Any> {

    public override fun accept(value: Any) {
        val upResults = value as UpResults
        // Only the first user capture is updated; when there is none, nothing else happens.
        val capture: BaseCapture? = owner.outer.host.session.database.environment().userCaptures().firstOrNull()
        var loadMask = true
        if (capture != null) {
            val position = upResults.position
            // Position, direction and up are each copied component by component into a new
            // Vector3d.
            capture.setCameraPosition(Vector3d(position.x, position.y, position.z))
            val direction = upResults.direction
            capture.setCameraDirection(Vector3d(direction.x, direction.y, direction.z))
            val up = upResults.up
            capture.setCameraUp(Vector3d(up.x, up.y, up.z))
            Services.instance!!.captures().update(capture, CaptureChange.VERTICALITY)
            owner.errorHandler.showSection(Section.PROJECTS)
            // The mask is only loaded when the capture's 3D mode was not applied.
            loadMask = !owner.outer.applyMode3d(capture.associated3dMode())
        }
        // The null check repeats because loadMask starts true and stays true when there is no
        // capture.
        if (loadMask && capture != null) {
            val mask: BaseCapture.Mask = capture.mask()
            if (mask.isValid) {
                // The mask image file is read into a Pixmap and processed, and any processing
                // error goes to ExceptionCallbackLogger.
                MaskProcessor.process(null, ExceptionCallbackLogger(this), Pixmap(FileHandle(capture.mask().maskAsImage)))
            }
        }
    }
}
