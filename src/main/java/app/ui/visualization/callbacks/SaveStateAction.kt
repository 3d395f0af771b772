/*
 * Marks the fragment's view initialization as pending and stores the saved Bundle, which may be
 * null, in the same pair; AnimateButtonsAction later resets the pair to false and null.
 */
package app.ui.visualization.callbacks

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Store current fragment state
 */
class SaveStateAction internal constructor(
    private val fragment: VisualizationMainFragment,
    private val savedState: Bundle?
) : () -> Unit {

    override fun invoke() {
        val pendingViewState = fragment.viewInitializationPending
        pendingViewState.first = true
        pendingViewState.second = savedState
    }
}
