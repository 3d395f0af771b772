// Stand-in for the device camera's preview behind the white page's photo (not available here): an
// empty view where the camera's picture would show. Its photo is the image file that the camera
// sees (CameraSource.imageFile, set by a test or a run), copied into the app's cache as a device's
// camera writes a photo, and handed to the listeners on the main thread.
package com.talrerel.osmose.android.activities.fragments.camera

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.project.controller.listener.PhotoListener
import com.google.android.gms.vision.CameraSource
import java.io.File

class CameraFragment : Fragment() {
    private var photos = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** Takes a photo, if the camera sees an image (false when it sees none): each of [listeners] is told of its file. */
    fun takePhoto(vararg listeners: PhotoListener): Boolean {
        val image = CameraSource.imageFile ?: return false
        val index = photos++
        val photo = image.copyTo(File(requireContext().cacheDir, "photo_$index.${image.extension}"), true)
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onPhotoTaken(photo.path, index) } }
        return true
    }
}
