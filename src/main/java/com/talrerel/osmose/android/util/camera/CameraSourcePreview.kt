/*
 * Holds the camera source between start and release, so stop and release reach the source that was
 * started.
 */
package com.talrerel.osmose.android.util.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.vision.CameraSource

/**
 * The camera's place on the scan screen: it runs the camera from the screen's resume to its pause.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var cameraSource: CameraSource? = null

    fun start(cameraSource: CameraSource?) {
        this.cameraSource = cameraSource
        cameraSource?.start()
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        // The reference is dropped after release, so later stop or release calls do nothing.
        cameraSource = null
    }
}
