/*
 * Checks how InteractiveImageView turns taps into point selections reported to a
 * PointSelectionCallback. Two points are put into a PointOfInterestAdapter, and the view is
 * inflated from its layout, given the adapter and the callback, and has its markers built. Each
 * tap then appends the selected point, or null for a cleared selection, to selections. The
 * adapter's activeId and pressedId expose the view's state after each step.
 */
package com.talrerel.osmose.android.util.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.ui.showcase.PointInfoListener
import app.ui.showcase.PointSelectionCallback
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InteractiveImageViewTest {

    private val selections = ArrayList<PhotoPointOfInformation?>()
    private val attached = ArrayList<PointInfoListener>()

    private val callback = object : PointSelectionCallback {
        override fun onPointAttached(target: PointInfoListener) { attached.add(target) }
        override fun onPointDetached(target: PointInfoListener) {}
        override fun onPointSelected(interactedView: PointInfoListener, point: PhotoPointOfInformation?) {
            selections.add(point)
        }
    }

    /**
     * Each point's furniture_id is ten times its id, and x and y give the marker's position.
     */
    private fun point(id: Long, x: Double, y: Double) =
        PhotoPointOfInformation(mapOf("_id" to id, "furniture_id" to id * 10, "x" to x, "y" to y))

    /**
     * A tap is a down at time 0 and an up 10 ms later at the same spot, so the view sees a press
     * and a release with no movement.
     */
    private fun InteractiveImageView.tap(x: Float, y: Float) {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aTapOnAMarkerSelectsItsPointAndASecondTapOrATapBesideClearsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_interactivephoto, null) as InteractiveImageView
        val first = point(1, 100.0, 100.0)
        val second = point(2, 300.0, 100.0)
        val adapter = InteractiveImageView.PointOfInterestAdapter().apply {
            points[first.id] = first
            points[second.id] = second
        }
        view.setAdapter(adapter)
        view.addListener(callback)
        // Adding the callback reports the view itself as attached.
        assertEquals(listOf<PointInfoListener>(view), attached)
        // NORMAL markers get a drawable before updateMarkers builds them.
        view.placeholders[InteractiveImageView.PointState.NORMAL.ordinal] =
            ContextCompat.getDrawable(activity, R.drawable.ic_action_add)
        view.updateMarkers()

        // A tap 5 px off the first point on both axes still selects it. pressedId is back to -1
        // once the finger lifts.
        view.tap(105f, 95f)
        assertEquals(listOf(first), selections)
        assertEquals(1, adapter.activeId)
        assertEquals(-1, adapter.pressedId)

        view.tap(300f, 100f)
        assertEquals(second, selections.last())
        assertEquals(2, adapter.activeId)

        // Tapping the active point again clears the selection and reports null.
        view.tap(300f, 100f)
        assertNull(selections.last())
        assertEquals(-1, adapter.activeId)

        view.tap(105f, 95f)
        // A tap far from any marker also clears the selection made just before it.
        view.tap(200f, 400f)
        assertNull(selections.last())
        assertEquals(-1, adapter.activeId)

        // The popup's point is shown as active, and a point the photo lacks clears it.
        view.onPointInfoClicked(second)
        assertEquals(2, adapter.activeId)
        view.onPointInfoClicked(point(9, 0.0, 0.0))
        assertEquals(-1, adapter.activeId)
    }
}
