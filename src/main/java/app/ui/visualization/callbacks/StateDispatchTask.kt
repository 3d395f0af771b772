/*
 * Maps a loading state to the visualization step shown on the given activity through the
 * presenter's state controller. Monitor states lead to AR steps chosen by whether tracking is
 * markerless. The three whitepage states lead to their whitepage steps, and every other state
 * shows EMPTY. Only MONITOR_ALL_OK with marker tracking also starts loading, using the furniture
 * and load type from the global loading config.
 */
package app.ui.visualization.callbacks

import android.app.Activity
import app.analytics2.AppController
import app.configurator.model.loading.LoadingState
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.AR_MARKERLESS_INIT
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.AR_MARKERLESS_NEEDS_CLICK
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.AR_MARKER_INITIALIZING
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.AR_MARKER_SEARCH
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.AR_NEEDS_FURNITURE
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.EMPTY
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.WHITEPAGE_CAMERA
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.WHITEPAGE_EDITION_STEP1
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder.Step.WHITEPAGE_EDITION_STEP2

class StateDispatchTask(
    private val presenter: VisualizationPresenter,
    private val mode: LoadingState,
    private val activity: Activity,
    private val markerless: Boolean
) : Runnable {
    override fun run() {
        when (mode) {
            LoadingState.MONITOR_STABILIZING -> stateController(presenter).showStep(
                activity, AR_MARKERLESS_NEEDS_CLICK
            )
            LoadingState.MONITOR_NO_PLANE -> stateController(presenter).showStep(
                activity, AR_NEEDS_FURNITURE
            )
            // Example: with markerless true this shows AR_MARKERLESS_INIT and loads nothing; with
            // false it shows AR_MARKER_INITIALIZING and then starts loading.
            LoadingState.MONITOR_ALL_OK -> if (markerless) {
                stateController(presenter).showStep(activity, AR_MARKERLESS_INIT)
            } else {
                stateController(presenter).showStep(activity, AR_MARKER_INITIALIZING)
                // Loading starts only after the initializing step is shown.
                presenter.startLoading(
                    AppController.instance().loadingConfig().furniture,
                    AppController.instance().loadingConfig().loadType
                )
            }
            // A model fit goes back to marker search when tracking is not markerless.
            LoadingState.MONITOR_MODEL_FIT -> stateController(presenter).showStep(
                activity, if (markerless) AR_MARKERLESS_INIT else AR_MARKER_SEARCH
            )
            LoadingState.WHITEPAGE_STEP1 -> stateController(presenter).showStep(
                activity, WHITEPAGE_EDITION_STEP1
            )
            LoadingState.WHITEPAGE_STEP2 -> stateController(presenter).showStep(
                activity, WHITEPAGE_EDITION_STEP2
            )
            // The third whitepage state shows the camera step.
            LoadingState.WHITEPAGE_STEP3 -> stateController(presenter).showStep(
                activity, WHITEPAGE_CAMERA
            )
            else -> stateController(presenter).showStep(activity, EMPTY)
        }
    }
}
