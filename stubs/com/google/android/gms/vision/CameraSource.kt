/*
 * Stand-in for the camera of Play Services' vision library (com.google.android.gms:play-services-vision),
 * which is not served here, and for the device's camera: its "camera" is an image file that a test
 * or a run hands it (CameraSource.imageFile, or the system property camera.image). Each start gives
 * the detector one frame, the image, on the camera's own thread, as a device's camera would.
 * Only the members the app calls.
 */
package com.google.android.gms.vision

import android.content.Context
import android.graphics.BitmapFactory
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.File

class CameraSource private constructor(private val detector: BarcodeDetector) {
    @Volatile
    private var running = false

    /** Starts the camera: the detector gets the image of [imageFile] as a frame, if there is one. */
    fun start() {
        running = true
        val file = imageFile ?: return
        Thread({
            val frame = BitmapFactory.decodeFile(file.path)
            if (frame != null && running) detector.receiveFrame(frame)
        }, "camera").start()
    }

    fun stop() {
        running = false
    }

    fun release() = stop()

    class Builder(context: Context, private val detector: BarcodeDetector) {
        // Ignores the requested facing and focus, unlike the Play Services builder, which chooses
        // that camera and focus mode.
        fun setFacing(facing: Int) = this
        fun setAutoFocusEnabled(enabled: Boolean) = this
        fun build() = CameraSource(detector)
    }

    companion object {
        const val CAMERA_FACING_BACK = 0

        /** The image that the camera sees; set by a test or a run. */
        @JvmStatic
        var imageFile: File? = System.getProperty("camera.image")?.let(::File)
    }
}
