/*
 * A Fragment base that only holds the fading text and its container, both nullable and null until
 * assigned.
 */
package app.ui.visualization.callbacks

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A 3D screen's fragment with a text that fades in and out ([ResumedTextAlphaRunner]) in its container. */
abstract class VisualizationFragment : Fragment() {
    var textView: TextView? = null
    var textContainer: View? = null
}
