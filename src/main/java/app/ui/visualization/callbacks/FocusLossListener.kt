/*
 * Refreshes the project menu whenever the watched view loses focus; gaining focus does nothing.
 */
package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu

class FocusLossListener(private val companion: ToolProjectMenu) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            companion.updateMenu()
        }
    }
}
