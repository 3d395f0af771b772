package app.ui.showcase

import android.view.GestureDetector
import android.view.MotionEvent
import com.talrerel.osmose.android.util.views.InteractiveImageView

/**
 * Tap listener for the interactive image view.
 */
class ImageTapListener(
    private val view: InteractiveImageView
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning false here would stop single tap and double tap callbacks from arriving.
     */
    override fun onDown(e: MotionEvent): Boolean {
        // Minimal requirement to get the other callbacks (such as double tap...).
        return true
    }

    /**
     * Tap coordinates are truncated to ints before the bounds test.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        view.run {
            val x = e.x
            val y = e.y
            // Without an adapter the tap is not consumed, and false lets other handlers act.
            if (adapter != null) {
                // Find the selected marker, and notify listeners if needed.
                markers.forEach { (idx, marker) ->
                    if (marker.touchBounds.contains(x.toInt(), y.toInt())) {
                        // Tapping the already active marker toggles it off, using -1 to mean no
                        // selection.
                        if (adapter!!.activeId == idx) {
                            // Deselect it if already selected.
                            adapter!!.activeId = -1
                            listeners.forEach {
                                it.onPointSelected(this, null)
                            }
                        } else {
                            // Otherwise select it and notify listeners.
                            adapter!!.setActivePoint(idx)
                            listeners.forEach {
                                it.onPointSelected(
                                    this,
                                    adapter!!.points[idx]
                                )
                            }
                        }
                        // If we found the tapped marker, we can abort the loop and refresh view.
                        invalidate()
                        // Only the first marker whose bounds contain the tap is handled, in map
                        // iteration order.
                        return true
                    }
                }
                // Otherwise we didn't find the marker: deselect any.
                adapter!!.activeId = -1
                listeners.forEach {
                    it.onPointSelected(this, null)
                }
                return true
            }
        }
        return false
    }
}
