package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder

/** The 3D screen's view holder, under the names that its callbacks use. */
typealias VisualizationPresenter = VisualizationViewHolder
typealias VisualizationView = VisualizationViewHolder
typealias VisualizationHost = VisualizationViewHolder

/** ShowHelpStep's name for the runnable that posts its next step. */
typealias ResolveForNextHelpStep = StepPostRunnable
