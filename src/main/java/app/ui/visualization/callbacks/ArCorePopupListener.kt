/*
 * Dialog button callback that stores true under the AR_CORE_COMPATIBILITY_POPUP preference,
 * whichever button was pressed, using the fragment's context.
 */
package app.ui.visualization.callbacks

import android.content.DialogInterface
import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ArCorePopupListener(private val fragment: VisualizationMainFragment) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        // Set preference now
        PreferenceStore.putBoolean(fragment.requireContext(), "AR_CORE_COMPATIBILITY_POPUP", true)
    }
}
