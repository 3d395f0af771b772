package app.ui.visualization.callbacks

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/** The 3D scene's load for [callback]'s screen, whose view [ResetViewAction] resets once it is loaded. */
class SceneLoadAction(val callback: Callback) {
    /** The screen's [fragment], the state it restores ([restoredState], null on a first start) and the [container] of its 3D view. */
    class Callback(val fragment: VisualizationMainFragment, val restoredState: Bundle?, val container: View)
}
