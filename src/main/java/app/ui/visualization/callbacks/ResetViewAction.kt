package app.ui.visualization.callbacks

import app.analytics2.AppController as AppCore
import app.project.ui.AnimationSpeed as AnimationType
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.RemoveCamera
import com.talrerel.osmose.android.activities.fragments.visualization.AddCamera
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Applies the restored state instantly, sets up the camera for the current 3D mode,
 * runs the pending view callback of the fragment and schedules the replacement
 * of the 3D fragment.
 */
class ResetViewAction internal constructor(
    val owner: SceneLoadAction
) : (VisualizationView) -> Unit {

    /**
     * The mode is applied instantly so the camera choice below reads the restored mode.
     */
    override fun invoke(p1: VisualizationView) {
        //we'll load the state
        owner.callback.fragment.initializeView(
            owner.callback.restoredState,
            AnimationType.INSTANT
        )

        when (AppCore.instance().project().mode3d) {
            // Only the whitepage camera mode adds the camera; every other mode removes it, both
            // once the fragment is stopped.
            Mode3d.WHITEPAGE_CAMERA -> {
                owner.callback.fragment.runWhenStopped(block = AddCamera)
            }
            else -> {
                owner.callback.fragment.runWhenStopped(block = RemoveCamera)
            }
        }
        this.owner.callback.fragment.pendingAction?.invoke(p1)
        // Cleared after the call so the pending callback runs once.
        this.owner.callback.fragment.pendingAction = null

        // Replace with real fragment
        owner.callback.container.postDelayed(
            FragmentReplaceRunnable(this),
            p1.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        )
    }
}
