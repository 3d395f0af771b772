/*
 * Callback for each photo taken, with its file path and its index.
 */
package app.project.controller.listener

/** Told of each photo that the camera takes: its file's path and its index among the camera's photos. */
fun interface PhotoListener {
    fun onPhotoTaken(photo: String, i: Int)
}
