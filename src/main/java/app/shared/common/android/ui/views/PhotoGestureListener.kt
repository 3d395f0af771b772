/*
 * Registered as an adapter's observer, it runs updateMarkers whenever the adapter reports that its
 * data changed.
 */
package app.shared.common.android.ui.views

import android.database.DataSetObserver
import com.talrerel.osmose.android.util.views.InteractiveImageView

/** Lays the markers of an interactive photo out again when its adapter's points change. */
class PhotoGestureListener(private val view: InteractiveImageView) : DataSetObserver() {
    override fun onChanged() {
        view.updateMarkers()
    }
}
