// Stand-in for the 3D view's touch handler (the renderer's gestures on the scene, not rebuilt
// here): reset() drops a gesture in progress; the stand-in scene takes no gestures, so none is held.
package app.ui.visualization.callbacks

class TouchEventHandler {
    fun reset() = Unit
}
